/*
 * Shows a paged list of leave requests for the current user, fetched from the Leave/get_leave_list
 * endpoint with status 1. init sends the first request. Each pull-up at the bottom of the list
 * then either asks for the same page again or moves to the next page before calling getData. The
 * listener, the response handler and onActivityResult all share page, count, params and myList,
 * and count holds how many rows the last non-empty response appended. When a screen started with
 * request code 3890 returns, the list is cleared and page one is loaded again.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.MyAdapter;
import cn.talletec.attendance.bean.MyListItem;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalPendingActivity extends Activity{
	
	private RelativeLayout btnLeft;
	private LinearLayout ll_nothing;
	private TextView tvTitle;
	private AsyncHttpClient httpClient;
	/**
	 * Shared by every request. The refresh listener replaces only page and token, while getData
	 * adds user_id, status and token again on every call.
	 */
	private RequestParams params;
	private PullToRefreshListView pullListView;
	/**
	 * Rows are appended at the tail and trimmed from the tail by the refresh listener, so both
	 * operations must stay at the end.
	 */
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	private String token;
	//刷新的页数
	private int page = 1;
	//判断刷新一次获取了几条数据
	private int count = 0;
	/**
	 * Created and registered in init; onDestroy unregisters it.
	 */
	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.pass_activity);
		// Fills btnLeft and pullListView, which the listener calls below depend on.
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button finishes with RESULT_OK and an empty intent.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 上一页不满20条时，移除该页数据并重新加载同一页
				if(count<20){
					// When the last response held fewer than 20 rows, its rows are removed and the
					// same page is fetched again. For example, with count 12 on page 3, twelve
					// tail rows go and page 3 is requested anew. When count is 0 nothing is
					// removed.
					for(int i=0;i<count;i++){
						myList.remove(myList.size()-1);
					}
					count = 0;
					myAdapter.notifyDataSetChanged();
					

					// Removing before adding keeps a single page entry and a single token entry
					// from the caller.
					params.remove("page");
					params.remove("token");
					params.add("page", page+"");
					params.add("token", token);
					getData();
				}else{
					// 20 rows means the page was full, so page goes up by one. For example, page 1
					// becomes page 2.
					count = 0;
					params.remove("page");
					params.remove("token");
					page = page+1;
					params.add("page", page+"");
					params.add("token", token);
					getData();
				}
				
			}
		});
		// Only a pull from the end of the list triggers the listener, so the load-more footer
		// labels apply.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		//Set the adapter
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter is created after init has already sent its request. It must be in place
		// before the handler's notifyDataSetChanged runs on a response.
		myAdapter = new MyAdapter(this, myList,pullListView,1,1,"1");
		pullListView.setAdapter(myAdapter);
	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	  this.registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("待审批");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		token = OperateInfo.getInfo(ApprovalPendingActivity.this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		// 设置参数
		params = new RequestParams();
		params.add("page", page+"");
		params.add("token", token);
		// Requests page 1 straight away.
		getData();
	}

	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		// Adds the current user's id and status 1 on every call, on top of the parameters the
		// caller set.
		params.add("user_id", user_id);
		params.add("status", 1+"");
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "Leave/get_leave_list", params, new JsonHttpResponseHandler(){
			// Shown in onStart and dismissed in onFinish through this shared field.
			Dialog dialog;
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(
						ApprovalPendingActivity.this,
						R.string.loading);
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
					if (response.getString("status").equals("ok")) {
						if (response.getJSONArray("rows").length() != 0) {
							JSONArray jsonArray = response.getJSONArray("rows");
							System.out.println("ahsihfoashf:"+jsonArray);
							// The rows are counted from zero so that a later partial-page pull-up
							// trims exactly this many.
							count = 0;
							//获取返回的数据
							for (int i = 0; i < jsonArray.length(); i++) {
								count++;
								MyListItem myListItem = new MyListItem();
								// Codes 1 to 7 each map to their own leave label, and any other
								// code, including unknown ones, maps to the last label.
								String type = jsonArray.optJSONObject(i).getString("type");
								if(type.equals("1")){
									
									myListItem.setType("事假");
								}else if(type.equals("2")){
									
									myListItem.setType("病假");
								}else if(type.equals("3")){
									
									myListItem.setType("婚假");
								}else if(type.equals("4")){
									
									myListItem.setType("调休");
								}else if(type.equals("5")){
									
									myListItem.setType("年假");
								}else if(type.equals("6")){
									
									myListItem.setType("产假");
								}else if(type.equals("7")){
									
									myListItem.setType("陪产假");
								}else{
									
									myListItem.setType("丧假");
								}
								myListItem.setId(jsonArray.optJSONObject(i).getString("id"));
								
								myListItem.setDay(jsonArray.optJSONObject(i).getString("day"));
								String timeStart = TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("start"));
								// Takes the 11 characters at indexes 5 to 15 of the formatted
								// start time. The call throws if that string is shorter than 16
								// characters.
								String start = timeStart.substring(5, 16);
								myListItem.setStart(start);
								String timeEnd = TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("end"));
								String end = timeEnd.substring(5, 16);
								myListItem.setEnd(end);
								myListItem.setRemark(jsonArray.optJSONObject(i).getString("remark"));
								myList.add(myListItem);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							// The refresh finishes only after the adapter has been notified of the
							// appended rows.
							pullListView.onRefreshComplete();
							
						} else {
							// The empty layout is used only when the very first page has no rows.
							if (page == 1) {
								View view = getLayoutInflater().inflate(
										R.layout.empty_activity, null);
								pullListView.setEmptyView(view);
							}
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多选项");
							//若没有下一页
							GetDataTaskNew getDataTaskNew = new GetDataTaskNew(pullListView);
							getDataTaskNew.execute();
						}
						
					}  else if (response.getString("status").equals("tokenerror")) {
						// A token error ends the pull-up, shows a notice and calls SelfStart to
						// restart the app.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						SelfStart selfStart = new SelfStart(getApplicationContext());
						selfStart.StartApp();
					}else {
						// Any other status shows the server's msg text.
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					// On a parse error the trace is printed, and the rows parsed before the bad
					// field stay in myList.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure ends the pull-up and shows a generic error toast.
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3890 triggers the reset and reload.
		if(requestCode==3890){
			page = 1;
			myList.clear();
			count = 0;
			myAdapter.notifyDataSetChanged();
			// A new client and a new RequestParams clear every value appended by earlier calls, so
			// the first request again carries only page 1 and the token.
			httpClient = new AsyncHttpClient();
			
			params = new RequestParams();
			params.add("page", page+"");
			params.add("token", token);
			getData();
		}
	}
	
}
