/*
 * Shows the details of one leave request and lets the user submit a status change for it. init
 * registers a connectivity receiver, puts the id extra and token into shared params and calls
 * getData, which reads Leave/get_leave_detail, maps the numeric type code to a label, keeps
 * user_id from the response and posts the fields in a Message with what 478. The handler then
 * writes those fields into the text views. The button calls doPost, which adds id, status 4, the
 * saved user_id and a token to the same params and calls Leave/change_leave_status, finishing the
 * activity when the status is ok. doPost depends on user_id, which only a successful getData sets.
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

public class ApprovalDetailsActivity extends Activity {
	/**
	 * Null until a successful detail response assigns it in getData; doPost sends whatever value
	 * it holds at click time.
	 */
	private String user_id;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private RelativeLayout btnLeft;
	private String id;
	private TextView tvTitle,etHour,etDay,etleaveEnd,etleaveStart,etReason,tvLeaveType;
	private String token;
	private Button btnCancel;
	private NetBroadcastRecriver netRecriver;
	@Override
	protected void onDestroy() {
		// 销毁Activity
		super.onDestroy();
		// Undoes the ActivityStack entry and the receiver registration made during onCreate.
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面竖屏显示
		SetScreenOrient screen = new SetScreenOrient(this);
		screen.setVerticalScreen();
		setContentView(R.layout.leavedetails_activity);
		init();
		// 添加Activity
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent when the back area is pressed.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every press issues a new change request using the shared params.
				doPost();
			}
		});
	}

	// WEB数据处理
	/**
	 * 方法名称：init() 传入参数：无 用途：初始化各类参数
	 */
	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		// 创建IntentFilter对象
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册广播接收者
		registerReceiver(netRecriver, filter);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etDay = (TextView) findViewById(R.id.etDay);
		etHour = (TextView) findViewById(R.id.etHour);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		// 初始化异步请求参数
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		token = OperateInfo.getInfo(ApprovalDetailsActivity.this).get("token");
		tvTitle.setText("\u5f85\u5ba1\u6279");
		Intent intent = getIntent();
		// The id extra selects which leave record is loaded; the same extra is read again in
		// doPost.
		id = intent.getStringExtra("id");
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	/**
	 * 方法名称：getData() 传入参数：无 用途：异步求情服务器获取数据，并进行数据处理。
	 */
	private void getData() {
		// On top of the token already added in init, the token is read again from stored info just
		// before sending.
		params.add("token", OperateInfo.getInfo(
				ApprovalDetailsActivity.this.getApplicationContext()).get("token"));
		// 发送get请求
		httpClient.get(Constants.URL + "Leave/get_leave_detail", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								JSONObject jsonObject = response.getJSONObject("rows");
								// 组织要发给handler的数据
								// 定义变量，type，原因,起止时间
								String  strtype = jsonObject.getString("type");
								String type = "";
								// Codes 1 to 7 map to fixed labels, and any other value falls
								// through to the final else label. Example: "3" selects the third
								// label, while "9" or an empty string selects the last one.
								if(strtype.equals("1")){
									type = "\u4e8b\u5047";
								}else if(strtype.equals("2")){
									type = "\u75c5\u5047";
								}else if(strtype.equals("3")){
									type = "\u5a5a\u5047";
								}else if(strtype.equals("4")){
									type = "\u8c03\u5047";
								}else if(strtype.equals("5")){
									type = "\u5e74\u5047";
								}else if(strtype.equals("6")){
									type = "\u4ea7\u5047";
								}else if(strtype.equals("7")){
									type = "\u966a\u4ea7\u5047";
								}else {
									type = "\u4e27\u5047";
								}
								String remark = jsonObject.getString("remark");
								String start = TimeFormat.TransformUnixFull(jsonObject.getString("start"));
								String end = TimeFormat.TransformUnixFull(jsonObject.getString("end"));
								String d = jsonObject.getString("d");
								String h = jsonObject.getString("h");
								// Saved in the field so that a later doPost can send it as
								// user_id.
								user_id = jsonObject.getString("user_id");
								// 解析参数，组织Message对象，发送给handler
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("type", type);
								bundle.putString("remark", remark);
								bundle.putString("start", start);
								bundle.putString("end", end);
								bundle.putString("d", d);
								bundle.putString("h", h);
								message.setData(bundle);
								// 478 matches the single case in handler; a message with any other
								// what is ignored.
								message.what = 478;
								// The Handler was created with no Looper argument during activity
								// construction, which happens on the main thread, so handleMessage
								// runs there and may touch views.
								handler.sendMessage(message);
							} else {
								Toast.makeText(ApprovalDetailsActivity.this,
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
						Toast.makeText(ApprovalDetailsActivity.this,
								"\u670d\u52a1\u5668\u5f02\u5e38!", Toast.LENGTH_SHORT).show();
						// 请求失败的处理
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	/**
	 * 方法名称：handler 传入参数：无 用途：接收请求返回的消息，进行相应的数据填充操作。
	 */
	Handler handler = new Handler() {
		// Only what 478 is handled; each string is copied from the message bundle into its view.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 478:// 请求返回的数据，进行处理
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etDay.setText(msg.getData().getString("d"));
				etHour.setText(msg.getData().getString("h"));
			}
		}
	};

	/**
	 * 方法名称: doPost() 传入参数：无 用途：发送请求，传给web端用于审核的接口。
	 */
	private void doPost() {
		// Adds id, status, user_id and token on top of the id and token already placed in params
		// by init.
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		params.add("id", id);
		params.add("status", "4");
		params.add("user_id", user_id);
		params.add("token", OperateInfo.getInfo(
				ApprovalDetailsActivity.this.getApplicationContext()).get("token"));
		String url = Constants.URL + "Leave/change_leave_status";
		// 发送get请求
		httpClient.get(url, params, new JsonHttpResponseHandler() {

			Dialog dialog;

			@Override
			public void onStart() {
				// The loading dialog is shown in onStart and dismissed in onFinish, so it covers
				// only this request.
				dialog = CreateDialog.createLoadingDialog(
						ApprovalDetailsActivity.this, R.string.loading);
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
						// Closes without calling setResult, so the caller receives the default
						// RESULT_CANCELED.
						finish();
					} else if (response.getString("status")
							.equals("tokenerror")) {
						Toast.makeText(ApprovalDetailsActivity.this
								.getApplicationContext(),
								"\u8eab\u4efd\u9a8c\u8bc1\u5931\u8d25\uff0c\u8f6f\u4ef6\u5373\u5c06\u91cd\u73b0\u6253\u5f00\uff01",
								Toast.LENGTH_SHORT).show();
						// When the status is tokenerror, a message is shown and SelfStart restarts
						// the app.
						SelfStart start = new SelfStart(
								ApprovalDetailsActivity.this.getApplicationContext());
						start.StartApp();
					}else {
						Toast.makeText(ApprovalDetailsActivity.this
								.getApplicationContext(),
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
				// On HTTP failure, only a message is shown, and the screen stays open for another
				// press.
				Toast.makeText(
						ApprovalDetailsActivity.this.getApplicationContext(),
						"\u670d\u52a1\u5668\u5f02\u5e38!", Toast.LENGTH_SHORT).show();
				// 请求失败的处理
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
			}
		});
	}
}
