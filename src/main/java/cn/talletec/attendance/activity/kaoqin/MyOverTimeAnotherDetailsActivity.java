/*
 * Shows the details of one overtime request, using an approval status and id passed in by the
 * previous screen. init registers a connectivity receiver, binds the views, sets the title from
 * the "statusDetail" extra, fills the shared request params with id and token, then starts
 * getData. getData fetches the detail asynchronously, keeps a loading dialog up while the request
 * runs, turns the type code into a label and posts the values to the Handler, which writes them
 * into the text views. A successful load also stores user_id, which doPost sends with status "4"
 * to change the request's status. onDestroy unregisters the receiver registered in init.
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

public class MyOverTimeAnotherDetailsActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvLeaveType, etReason, etleaveStart, etleaveEnd, etHour,
			tvTitle;
	private AsyncHttpClient httpClient;
	private Button btnCancel;
	private RequestParams params;
	/**
	 * token comes from OperateInfo in init; user_id stays null until getData succeeds, and doPost
	 * sends whatever it holds at that moment.
	 */
	private String token;
	private String id;
	private String user_id;
	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired, because
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private NetBroadcastRecriver netRecriver;

	/**
	 * The bundle keys read here must match the ones getData's onSuccess puts into the Message; any
	 * message code other than 0x1de is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x1de:
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etHour.setText(msg.getData().getString("h"));
				break;
			default:
				break;
			}
		};
	};

	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(MyOverTimeAnotherDetailsActivity.this)
				.setVerticalScreen();
		setContentView(R.layout.overtimeanotherdetails_activity);
		init();
		ActivityStack.addActivity(this);
		//左上角返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent, so the caller's onActivityResult runs
				// when this screen closes.
				MyOverTimeAnotherDetailsActivity.this.setResult(RESULT_OK,
						intent);
				MyOverTimeAnotherDetailsActivity.this.finish();
			}

		});

	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(
				MyOverTimeAnotherDetailsActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etHour = (TextView) findViewById(R.id.etHour);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		token = OperateInfo.getInfo(
				MyOverTimeAnotherDetailsActivity.this).get("token");
		// 获取上个页面传递过来的审批状态
		Intent intent = getIntent();
		// The extra must be present, because equals on null throws. "2" shows 通过 and resets
		// overtimeCircle_success to 0, "3" shows 驳回 and resets overtimeCircle_fail, and any other
		// value shows 作废 without changing a counter.
		String status = intent.getStringExtra("statusDetail");
		// 审批状态
		if (status.equals("2")) {
			tvTitle.setText("通过");
			JpushApplication.overtimeCircle_success = 0;
		} else if (status.equals("3")) {
			tvTitle.setText("驳回");
			JpushApplication.overtimeCircle_fail = 0;
		} else {
			tvTitle.setText("作废");
		}
		// 获取上个页面的id
		id = intent.getStringExtra("id");
		// These params stay in the field, so doPost later adds its keys to an object that already
		// holds the token.
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	private void getData() {
		httpClient.get(Constants.URL + "overtime/get_overtime_detail", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						// The dialog is created in onStart and dismissed in onFinish, which the
						// handler reaches after either success or failure, so it closes either
						// way.
						dialog = CreateDialog
								.createLoadingDialog(
										MyOverTimeAnotherDetailsActivity.this,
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
							// A missing key makes getString throw JSONException, which is only
							// printed, so the views stay empty and no toast appears.
							if (response.getString("status").equals("ok")) {
								JSONObject leaveInfo = response
										.getJSONObject("rows");
								// 加班类型
								String type = "";
								// For example, "3" gives 法定节日加班, and an unlisted code such as "5"
								// falls through to 其他.
								String strtype = leaveInfo.getString("type");
								if (strtype.equals("1")) {
									type = "双休日加班";
								} else if (strtype.equals("2")) {
									type = "工作日加班";
								} else if (strtype.equals("3")) {
									type = "法定节日加班";
								} else {
									type = "其他";
								}
								
								// 加班事由
								String remark = leaveInfo.getString("remark");
								// 加班开始时间
								String start = TimeFormat
										.TransformUnixFull(leaveInfo
												.getString("start"));
								// 加班结束时间
								String end = TimeFormat.TransformUnixFull(leaveInfo
										.getString("end"));
								// 加班时长
								String h = leaveInfo.getString("h");
								// Kept only for doPost; the handler message does not carry it.
								user_id=leaveInfo.getString("user_id");
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("type", type);
								data.putString("remark", remark);
								data.putString("start", start);
								data.putString("end", end);
								data.putString("h", h);
								msg.setData(data);
								msg.what = 0x1de;
								// The views are updated through the Handler rather than set
								// directly here.
								handler.sendMessage(msg);
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(
										getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								// A rejected token shows a long toast and then restarts the app
								// through SelfStart.
								new SelfStart(
										MyOverTimeAnotherDetailsActivity.this
												.getApplicationContext())
										.StartApp();
							}

							else {
								Toast.makeText(
										MyOverTimeAnotherDetailsActivity.this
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
						Toast.makeText(MyOverTimeAnotherDetailsActivity.this,
								"服务器异常!", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Adds the id extra, status "4" and the user_id saved by getData to the shared params, then
	 * sends them as a GET to the status-change endpoint.
	 */
	private void doPost() {
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("status", "4");
		params.add("user_id", user_id);
		String url=Constants.URL + "overtime/change_overtime_status";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
						// The activity closes only when the server answers "ok"; any other status
						// just shows the server's msg.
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
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
