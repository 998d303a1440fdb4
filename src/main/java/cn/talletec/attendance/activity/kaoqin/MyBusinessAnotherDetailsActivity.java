/*
 * Shows the details of one trip picked on the previous screen, whose id and status arrive as
 * Intent extras. init sets the title from the status, clears the matching push counter, and
 * requests trip/get_trip_detail with the id and token. The response fields are packed into a
 * Bundle and delivered as message 478 to handler, which fills the text views. The response's
 * user_id is kept for doPost, which reuses the same params to send status 4 to
 * trip/change_trip_status and closes the screen when the server answers ok.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

@SuppressLint("HandlerLeak") public class MyBusinessAnotherDetailsActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle,tvBusinessAddress;
	/**
	 * Read-only views showing the trip's remark, start, end and day count.
	 */
	private TextView etReason, etleaveStart, etleaveEnd,etDay;
	private Button btnCancel;
	/**
	 * id comes from the Intent, user_id from the detail response and token from stored info;
	 * doPost sends all three.
	 */
	private String id, user_id, token;
	private NetBroadcastRecriver netRecriver;
	private AsyncHttpClient httpClient;
	/**
	 * Shared by getData and doPost, so doPost's request also carries the id and token added in
	 * init.
	 */
	private RequestParams params;

	// 程序销毁时注销广播接收器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the ActivityStack.addActivity call made in onCreate.
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.businessapplyanotherdetails_activity);
		init();
		ActivityStack.addActivity(this);
		// 返回
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen and returns RESULT_OK with an empty Intent.
				Intent intent = new Intent();
				MyBusinessAnotherDetailsActivity.this.setResult(RESULT_OK,
						intent);
				finish();
			}
		});
	}

	// 初始化数据
	private void init() {
		// 注册广播接收器
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvBusinessAddress = (TextView) findViewById(R.id.tvBusinessAddress);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etDay = (TextView) findViewById(R.id.etDay);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		token = OperateInfo.getInfo(MyBusinessAnotherDetailsActivity.this).get("token");
		// 拿到上个activity传进来的状态和id
		Intent intent = getIntent();
		// Status "2" and "3" each reset their own JpushApplication counter; any other value only
		// sets the title.
		String status = intent.getStringExtra("statusDetail");
		if (status.equals("2")) {
			tvTitle.setText("通过");
			JpushApplication.tripCircle_success = 0;
		} else if (status.equals("3")) {
			tvTitle.setText("驳回");
			JpushApplication.tripCircle_fail = 0;
		} 
		else {
			tvTitle.setText("作废");
		}
		id = intent.getStringExtra("id");
		// id and token are the only values the detail request sends.
		params.add("id", id);
		params.add("token", token);
		// 根据id和token拿到数据
		getData();
	}

	// 获得数据
	private void getData() {
		// One GET per screen; a loading dialog is shown from onStart until onFinish.
		String url = Constants.URL + "trip/get_trip_detail";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;
			
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(MyBusinessAnotherDetailsActivity.this, R.string.loading);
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
						// Here rows is a single object, unlike the array returned by the list
						// endpoint.
						JSONObject leaveInfo = response.getJSONObject("rows");
						String address = leaveInfo.getString("address");
						String remark = leaveInfo.getString("remark");
						// start and end keep the first 11 characters of the formatted time.
						String  start = TimeFormat.TransformUnixFull(leaveInfo.getString("start")).substring(0, 11);
						String  end = TimeFormat.TransformUnixFull(leaveInfo.getString("end")).substring(0, 11);
						String days = leaveInfo.getString("d");
						// Stored for doPost, which sends it as user_id; until a successful
						// response arrives the field is null.
						user_id = leaveInfo.getString("user_id");
						// The values travel in a Bundle to handler, so the text views are set in
						// handleMessage.
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("address", address);
						data.putString("remark", remark);
						data.putString("start", start);
						data.putString("end", end);
						data.putString("d", days);
						message.setData(data);
						message.what = 478;
						handler.sendMessage(message);
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(),
								"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					}
					else {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(MyBusinessAnotherDetailsActivity.this,
						"服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
				
			
			
			

		});
	}
	/**
	 * Acts only on message 478 from getData; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		@SuppressLint("SetTextI18n") @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 478:
				tvBusinessAddress.setText(msg.getData().getString("address"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etDay.setText(msg.getData().getString("d"));
				break;
			}
		}
	};
	// 拿到参数提交
	private void doPost() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		params.add("id", id);
		// 取消状态设为4
		params.add("status", "4");
		// user_id is the value saved by getData, so this request depends on an earlier successful
		// detail response.
		params.add("user_id", user_id);
		String url =Constants.URL + "trip/change_trip_status";
		httpClient.get(url, params, new JsonHttpResponseHandler(){	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// On ok the server's message is shown and the screen closes; otherwise the msg
					// is shown and the screen stays open.
					if (response.getString("status").equals("ok")) {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(),
								msg, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(),
						"服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}




}
