/*
 * Shows one overtime request loaded from the server and lets the user withdraw it. onCreate binds
 * the views and calls init, which registers a connectivity receiver, fills the shared params with
 * the intent's "id" and the stored token, and starts getData. getData's success callback turns the
 * response into display strings, keeps the record's user_id, and posts them to the handler as
 * message 478 so the text views are filled. The cancel button calls doPost, which adds to that
 * same params object and sends a status change. user_id is only set once the detail response has
 * arrived.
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
import android.view.View.OnClickListener;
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

public class MyOverTimeDetailsActivity extends Activity {
	// 页面控件
	private Button btnCancel;
	private TextView tvTitle;
	private TextView tvLeaveType;
	private TextView etReason;
	private TextView etleaveStart;
	private TextView etleaveEnd;
	private TextView etHour;
	/**
	 * Record id read from the intent's "id" extra in init and sent with the detail request.
	 */
	private String id;
	private String token;
	/**
	 * Shared by getData and doPost: init puts id and token in it, and doPost adds its fields to
	 * the object that already holds them.
	 */
	private RequestParams params;
	private AsyncHttpClient httpClient;
	private RelativeLayout btnLeft;//返回键
    /**
     * Stays unset until getData's success callback copies it from the detail response; doPost
     * sends whatever it holds at click time.
     */
    private String user_id;
	private NetBroadcastRecriver netRecriver;//监听网络广播接收类

	// 传递数据的Handler
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built the activity, the UI thread, so the view
		// updates here happen on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 478 matches message.what in getData, and each key read here matches a key that
			// getData puts in the bundle.
			case 478:
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etHour.setText(msg.getData().getString("h"));
				break;
			}
		};
	};

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.overtimedetails_activity);
		init();
		// Paired with ActivityStack.removeActivity in onDestroy, so the stack holds this activity
		// only while it is alive.
		ActivityStack.addActivity(this);
		// 返回上个页面监听事件
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent, so the caller's onActivityResult sees
				// success but gets no extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        //撤销加班按钮监听事件
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPost();
			}
		});
	}
    
	/**
	 * 撤销加班请求
	 */
    private void doPost() {
		// Reads the id from the intent again rather than using the field, so the local shadows the
		// field.
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		// Status value "4" goes with every cancel request, on top of the record id, user_id and
		// token.
		params.add("status", "4");
		params.add("user_id", user_id);
		// The token is read again from stored info at click time instead of using the token field.
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));		
		String url = Constants.URL + "overtime/change_overtime_status";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
						// The page closes only when the status is "ok"; every other status leaves
						// it open with a toast.
						finish();
					} else if(response.getString("status").equals("tokenerror")){
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						// A "tokenerror" status shows a long toast and hands control to SelfStart
						// to start the app again.
						new SelfStart(getApplicationContext()).StartApp();
					}else {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException error) {
					// A missing "status" or "msg" field ends up here and is only logged, so the
					// user sees no message.
					error.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Any transport or HTTP error gives the same fixed toast and leaves the page open.
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		//广播接收者
		netRecriver = new NetBroadcastRecriver(this);
        //设置接收广播的类型
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//register广播接收者
		registerReceiver(netRecriver, intentFilter);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etHour = (TextView) findViewById(R.id.etHour);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// Read once here; the detail request uses this value, and doPost reads the stored value
		// again.
		token = OperateInfo.getInfo(MyOverTimeDetailsActivity.this).get("token");
		tvTitle.setText("待审批");
		id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("token", token);
		// Runs last in init because its callbacks write to views and fields that are bound above.
		getData();
	}

	/**
	 * 加班信息请求
	 */
	private void getData() {
		httpClient.get(Constants.URL + "overtime/get_overtime_detail", params,
				new JsonHttpResponseHandler() {
					// Each request's handler has its own dialog, created in onStart and dismissed
					// in onFinish.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(MyOverTimeDetailsActivity.this, R.string.loading);
						dialog.show();
						super.onStart();
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the loading dialog is
						// closed either way.
						dialog.dismiss();
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						JSONObject leaveInfo;
						try {
							if (response.getString("status").equals("ok")) {
								leaveInfo = response.getJSONObject("rows");
								String strtype = leaveInfo.getString("type");
								String type;
								// Example: type "2" becomes 工作日加班; any code other than "1", "2" or
								// "3", such as "4", becomes 其他.
								if (strtype.equals("1")) {
									type = "双休日加班";
								} else if (strtype.equals("2")) {
									type = "工作日加班";
								} else if (strtype.equals("3")) {
									type = "法定节日加班";
								} else {
									type = "其他";
								}
								String remark = leaveInfo.getString("remark");
								String start = leaveInfo.getString("start");
								// start and end are converted here, before they go into the
								// bundle, so the handler only has to set the text.
								start = TimeFormat.TransformUnixFull(start);
								String end = leaveInfo.getString("end");
								end = TimeFormat.TransformUnixFull(end);
								String hour = leaveInfo.getString("h");
								// Kept so that a later cancel request can send the owner's
								// user_id.
								user_id = leaveInfo.getString("user_id");
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("type", type);
								bundle.putString("remark", remark);
								bundle.putString("start", start);
								bundle.putString("end", end);
								bundle.putString("h", hour);
								message.setData(bundle);
								// 更改标记
								message.what = 478;
								// The result goes through the handler rather than setting the
								// views directly, and is read back there under case 478.
								handler.sendMessage(message);
							} else if(response.getString("status").equals("tokenerror")){
								Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
								new SelfStart(getApplicationContext()).StartApp();
							}else {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException error) {
							error.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(MyOverTimeDetailsActivity.this, "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
	/**
	 * 销毁
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Undoes the registerReceiver in init; it is the only unregister call for this receiver.
		unregisterReceiver(netRecriver);
	}
}
