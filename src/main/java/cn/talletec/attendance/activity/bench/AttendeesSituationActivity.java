/*
 * Shows who takes part in the meeting whose meeting_id arrives in the launching intent, with each
 * person's join state, fetched once from the server. init() registers the connectivity receiver,
 * builds the query with meeting_id, starts getData(), and then attaches an adapter over the same
 * joinSituationInfos list that the response handler fills. getData() adds the stored token, parses
 * each row into a JoinSituationInfo, sorts the list and notifies the adapter; onDestroy()
 * unregisters the receiver.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.AttendeSituationBaseAdapter;
import cn.talletec.attendance.bean.JoinSituationInfo;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AttendeesSituationActivity
 * @Description: 参会情况的Activity
 *
 */
public class AttendeesSituationActivity extends Activity {

	//头部标题
	private TextView tvTitle;
	private RelativeLayout btnLeft;
	//广播接收者对象
	private NetBroadcastRecriver netRecriver;
	private ListView lvAttendstationact_list;
	private AttendeSituationBaseAdapter attendeSituationBaseAdapter;
	/**
	 * Shared with the adapter; filled by getData() and then sorted in place.
	 */
	private List<JoinSituationInfo> joinSituationInfos;
	private RequestParams params;
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏显示
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.attendeessituation_activity);
		ActivityStack.addActivity(this);
		init();
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AttendeesSituationActivity.this.finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁一个activity
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	/**
	 * @Title: init
	 * @Description: 初始化方法
	 *
	 * @return void 返回类型
	 */
	private void init() {
		//设置广播接收者，监听网络
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netRecriver = new NetBroadcastRecriver(this);
		registerReceiver(netRecriver, intentFilter);
		//初始化头部头数据
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("参与情况");
		//初始化控件
		lvAttendstationact_list = (ListView) findViewById(R.id.lvAttendstationact_list);
		httpClient = new AsyncHttpClient();
		joinSituationInfos = new ArrayList<JoinSituationInfo>();
		params = new RequestParams();
		// meeting_id is read as a string extra from the starting intent; the only other query key
		// is the token added in getData().
		params.add("meeting_id", getIntent().getStringExtra("meeting_id"));
		// The request starts before the adapter exists; the handler uses
		// attendeSituationBaseAdapter, so this relies on the response being delivered after init()
		// returns.
		getData();
		// Wrapping the same list object means the handler's additions and sort appear after
		// notifyDataSetChanged without passing the adapter new data.
		attendeSituationBaseAdapter = new AttendeSituationBaseAdapter(joinSituationInfos, this, lvAttendstationact_list);
		lvAttendstationact_list.setAdapter(attendeSituationBaseAdapter);
	}

	private void getData() {
		// The token is read from OperateInfo at request time; getData() is called only from
		// init().
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "meeting/get_join_info", params, new JsonHttpResponseHandler(){
			private Dialog dialog;
			@Override
			public void onStart() {
				// One loading dialog per request, dismissed in onFinish after success or failure.
				dialog = CreateDialog.createLoadingDialog(AttendeesSituationActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						// Each row reads five string fields; a missing key throws JSONException,
						// caught below, and stops the loop, which also skips the sort and the
						// adapter refresh.
						if(response.getJSONArray("rows").length() != 0){
							for(int i = 0; i < response.getJSONArray("rows").length(); i++){
								JoinSituationInfo joinSituationInfo = new JoinSituationInfo();
								joinSituationInfo.setImage(response.getJSONArray("rows").optJSONObject(i).getString("image"));
								joinSituationInfo.setIs_join(response.getJSONArray("rows").optJSONObject(i).getString("is_join"));
								joinSituationInfo.setUser_name(response.getJSONArray("rows").optJSONObject(i).getString("user_name"));
								joinSituationInfo.setUser_id(response.getJSONArray("rows").optJSONObject(i).getString("user_id"));
								joinSituationInfo.setGender(response.getJSONArray("rows").optJSONObject(i).getString("gender"));
								joinSituationInfos.add(joinSituationInfo);
							}
							//排序
							Collections.sort(joinSituationInfos);
							// The list is sorted in place by JoinSituationInfo's own compareTo
							// before the adapter redraws, so rows show in that order rather than
							// in server order.
							attendeSituationBaseAdapter.notifyDataSetChanged();
						}else{
							// An ok status with no rows only shows the server's msg; the list
							// stays empty.
							Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}else if(response.getString("status").equals("tokenerror")){
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						//重新开启应用
						new SelfStart(getApplicationContext()).StartApp();
					}else{
						// Any status other than ok or tokenerror shows the server's msg and leaves
						// the list unchanged.
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A transport failure shows a fixed message and is not retried, so the list stays
				// as it was.
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

}
