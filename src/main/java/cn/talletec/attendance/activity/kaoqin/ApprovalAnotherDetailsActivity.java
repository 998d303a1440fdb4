/*
 * Shows the details of one leave request chosen on an earlier screen. At creation it registers a
 * connectivity receiver, reads the statusDetail and id extras, sets the title from the status, and
 * requests Leave/get_leave_detail with the id and token. The success callback maps the numeric
 * leave type to a label, passes start and end through TimeFormat.TransformUnixFull, stores
 * user_id, and hands the values to the handler in a Message bundle, which fills the six text
 * views. doPost sends Leave/change_leave_status with the same shared params object plus user_id.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假审批详情
 *
 */
public class ApprovalAnotherDetailsActivity extends  Activity {
	private TextView tvLeaveType,etReason,etleaveStart,etleaveEnd,etDay,etHour;
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private String token;
	private Button btnCancel;
	/**
	 * user_id stays null until the detail response arrives; doPost sends it to the server as a
	 * parameter.
	 */
	private String id,user_id;   
	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired, because
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	private NetBroadcastRecriver netRecriver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the ActivityStack.addActivity call in onCreate.
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(ApprovalAnotherDetailsActivity.this).setVerticalScreen();
		setContentView(R.layout.leaveanotherdetails_activity);
		// init must run after setContentView because it looks up the views and starts the request
		// whose callbacks write to them.
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {//返回按钮监听
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent, so the caller's onActivityResult runs
				// once this screen closes.
				ApprovalAnotherDetailsActivity.this.setResult(RESULT_OK, intent);
				ApprovalAnotherDetailsActivity.this.finish();
			}
		});
	}
	/*数据初始化*/  
	private void init() {
		netRecriver = new NetBroadcastRecriver(ApprovalAnotherDetailsActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		// 实例化控件对象
		tvTitle=(TextView)findViewById(R.id.tvTitle);//标题
		tvLeaveType=(TextView)findViewById(R.id.tvLeaveType);//请假类型
		etReason=(TextView)findViewById(R.id.etReason);//请假理由
		etleaveStart=(TextView)findViewById(R.id.etleaveStart);//请假开始时间
		etleaveEnd=(TextView)findViewById(R.id.etleaveEnd);//请假结束时间
		etDay=(TextView)findViewById(R.id.etDay);//天数
		etHour=(TextView)findViewById(R.id.etHour);//小时
		btnLeft=(RelativeLayout)findViewById(R.id.btnLeft);//返回按钮
		
		httpClient = new AsyncHttpClient();//异步请求的对象
		params = new RequestParams();//存放参数的对象
		token = OperateInfo.getInfo(ApprovalAnotherDetailsActivity.this).get("token");
		
		Intent intent = getIntent();
		// statusDetail must be present, since equals is called on it directly. "2" shows 通过 and
		// clears leaveCircle_success. "3" shows 驳回 and clears leaveCircle_fail. Any other value
		// shows 作废 and leaves both flags unchanged.
		String status = intent.getStringExtra("statusDetail");
		
		if(status.equals("2")){
			tvTitle.setText("通过");
			JpushApplication.leaveCircle_success = 0;
		}else if(status.equals("3")) {
			tvTitle.setText("驳回");
			JpushApplication.leaveCircle_fail = 0;
		}else{
			tvTitle.setText("作废");
		}
		
		id =  intent.getStringExtra("id");
		
		//设置参数 
		params.add("id", id);
		params.add("token",token);
		getData();	
	}
	/**
	 * 请求数据
	 */
	private void getData() {
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "Leave/get_leave_detail", params,
				new JsonHttpResponseHandler() {
			// Created in onStart and dismissed in onFinish, which the library calls after either
			// success or failure, so the loading dialog closes whichever result arrives.
			Dialog dialog ;
			@Override
			public void onStart() {
				//显示等待数据的dialog
				dialog = CreateDialog.createLoadingDialog(ApprovalAnotherDetailsActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			}
			
			@Override
			public void onFinish() {//隐藏dialog
				dialog.dismiss();
				super.onFinish();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					// Only status "ok" is read for a rows object; any other status shows the
					// server's msg as a toast. A missing key throws JSONException, which is
					// printed and leaves the views unfilled.
					if(response.getString("status").equals("ok")){
						
						JSONObject leaveInfo = response.getJSONObject("rows");
						String strtype = leaveInfo.getString("type");
						//1:事假 2:病假 3:婚假 4:调假 5:年假 6:产假 7:陪产假 其他:丧假
						String type = "";
						if(strtype.equals("1")){
							type = "事假";
						}else if(strtype.equals("2")){
							type = "病假";	
						}else if(strtype.equals("3")){
							type = "婚假";	
						}else if(strtype.equals("4")){
							type = "调假";	
						}else if(strtype.equals("5")){
							type = "年假";	
						}else if(strtype.equals("6")){
							type = "产假";	
						}else if(strtype.equals("7")){
							type = "陪产假";	
						}else{
							type = "丧假";	
						}
						String remark = leaveInfo.getString("remark");
						String start = TimeFormat.TransformUnixFull(leaveInfo.getString("start"));
						String end = TimeFormat.TransformUnixFull(leaveInfo.getString("end"));
						String d = leaveInfo.getString("d");
						String h = leaveInfo.getString("h");
						
						// Kept in a field rather than the bundle because doPost needs it later as
						// a request parameter.
						user_id = leaveInfo.getString("user_id");
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("type", type);
						bundle.putString("remark", remark);
						bundle.putString("start", start);
						bundle.putString("end", end);
						bundle.putString("d", d);
						bundle.putString("h", h);
						message.setData(bundle);
						// This what code must match the case in handleMessage, or the views are
						// never filled.
						message.what = 0x01DE;
						handler.sendMessage(message);
					}else{
						Toast.makeText(ApprovalAnotherDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Every HTTP failure shows the same toast, whatever the status code or
				// errorResponse.
				Toast.makeText(ApprovalAnotherDetailsActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on the main thread, where view updates are allowed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01DE:
				tvLeaveType.setText(msg.getData().getString("type"));// 请假类型
				etReason.setText(msg.getData().getString("remark")); // 请假理由
				etleaveStart.setText(msg.getData().getString("start"));// 请假开始时间
				etleaveEnd.setText(msg.getData().getString("end"));// 请假结束时间
				etDay.setText(msg.getData().getString("d"));// 天数
				etHour.setText(msg.getData().getString("h"));//小时
				break;
			default:
				break;
			}
		}
	};
	/**
	 * doPost    
	 * 请求修改请假状态
	 */
	private void doPost() {
		// Adds to the same params object used by getData, so the entries added there are sent as
		// well. user_id is only set once the detail request has succeeded.
		String id = getIntent().getStringExtra("id");
		params.add("id", id); 
		params.add("status", "4");
		params.add("user_id",user_id);
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		String url = Constants.URL + "Leave/change_leave_status";
		httpClient.get(url, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						String msg = response.getString("msg");
						Toast.makeText(
								getApplicationContext(),
								msg,
								Toast.LENGTH_SHORT).show();
					}else if(response.getString("status").equals("tokenerror")){
						Toast.makeText(
								getApplicationContext(),
								"身份验证失败，软件即将重现打开！",
								Toast.LENGTH_SHORT).show();
						// For tokenerror, the app is restarted through SelfStart right after the
						// toast is queued.
						new SelfStart(getApplicationContext()).StartApp();
					}else{
						Toast.makeText(
								getApplicationContext(),
								response.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(
						getApplicationContext(),
						"服务器异常!",
						Toast.LENGTH_SHORT).show(); 
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
