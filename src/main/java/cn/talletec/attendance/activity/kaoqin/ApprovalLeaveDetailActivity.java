/*
 * Shows one leave request for approval. init registers a connectivity receiver, binds the views
 * and builds a shared parameter set from the intent's id and the stored token, then getData
 * fetches the request's detail. The JSON callback maps the codes to text and posts messages to the
 * handler, which fills the fields and hides the button row once the request is no longer pending.
 * The pass and reject buttons send a new status through doPost, but only when the logged-in user
 * is the approver named in the loaded detail, so getData's response must arrive first.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

// 考勤模块->请假详情(审批)界面
public class ApprovalLeaveDetailActivity extends Activity {

	/**
	 * These labels are set only from the handler's 478 message; the et-prefixed ones are plain
	 * TextViews.
	 */
	private TextView tvTitle, tvLeaveType, etReason, etleaveStart, etleaveEnd,
			etDay, etHour, tvLeaveDate, tvLeaveName, tvLeaveDepartment;
	private Button btnCancel, btnPass;
	private LinearLayout ll_button;
	private RelativeLayout btnLeft;

	/**
	 * user_id and approver_id stay null until the detail response arrives; doPost sends user_id
	 * and the button handlers compare approver_id.
	 */
	private String token, id, user_id, approver_id;
	/**
	 * One parameter set is shared by getData and doPost, so the status update also carries the id
	 * and token added in init.
	 */
	private RequestParams params;
	private AsyncHttpClient httpClient;
	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Unregisters the receiver registered in init; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new SetScreenOrient(this).setVerticalScreen();

		setContentView(R.layout.approval_leave_detail_activity);

		init();

		ActivityStack.addActivity(this);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports RESULT_OK with an empty intent to the caller before closing.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// approver_id is null until getData's response arrives, so a tap before the detail
				// loads shows the no-permission toast. Status 3 lands in getData's last branch,
				// shown as 驳回.
				if (approver_id != null && approver_id.equals(OperateInfo
						.getInfo(getApplicationContext()).get("user_id"))) {
					params.add("status", "3");
					doPost();
				} else {
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
							Toast.LENGTH_SHORT).show();
				}
				// The activity finishes whether or not a request was sent; doPost's request is
				// already queued, and its success handler calls finish again.
				ApprovalLeaveDetailActivity.this.finish();
			}
		});

		btnPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (approver_id != null && approver_id.equals(OperateInfo
						.getInfo(getApplicationContext()).get("user_id"))) {
					// Status 2 is the value getData shows as 通过.
					params.add("status", "2");
					doPost();
				} else {
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
							Toast.LENGTH_SHORT).show();
				}
				ApprovalLeaveDetailActivity.this.finish();
			}
		});

	}

	/**
	 * Must run before any button is used: it creates httpClient and params, which doPost reuses,
	 * and starts the detail request.
	 */
	private void init() {
		// 清零待审批请假计数
		JpushApplication.leaveCircle_approve = 0;
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		// Network-change broadcasts go to this receiver until onDestroy unregisters it.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		tvLeaveDepartment = (TextView) findViewById(R.id.tvLeaveDepartment);
		tvLeaveDate = (TextView) findViewById(R.id.tvLeaveDate);
		tvLeaveName = (TextView) findViewById(R.id.tvLeaveName);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnPass = (Button) findViewById(R.id.btnPass);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etDay = (TextView) findViewById(R.id.etDay);
		etHour = (TextView) findViewById(R.id.etHour);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// 获取用户的token
		token = OperateInfo.getInfo(this).get("token");
		// 获取别的界面传过来的id码
		id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	// 获取数据
	private void getData() {
		// Adds the token again on top of the one init added; the dialog opened in onStart is
		// closed in onFinish, which runs on both success and failure.
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "Leave/get_leave_detail", params,
				new JsonHttpResponseHandler() {
					// Loading dialog shared by onStart and onFinish of this one request.
					Dialog dialog;
					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								ApprovalLeaveDetailActivity.this, R.string.loading);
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

								JSONObject leaveInfo = response
										.getJSONObject("rows");

								// 请假类型
								String strtype = leaveInfo.getString("type");
								String type = "";
								// Type codes 1 to 7 map to named leave kinds; any other code falls
								// through to 丧假.
								if (strtype.equals("1")) {
									type = "事假";
								} else if (strtype.equals("2")) {
									type = "病假";
								} else if (strtype.equals("3")) {
									type = "婚假";
								} else if (strtype.equals("4")) {
									type = "调休";
								} else if (strtype.equals("5")) {
									type = "年假";
								} else if (strtype.equals("6")) {
									type = "产假";
								} else if (strtype.equals("7")) {
									type = "陪产假";
								} else {
									type = "丧假";
								}
								// 请假原因
								String remark = leaveInfo.getString("remark");
								// 开始时间、结束时间、申请日期
								String start = TimeFormat
										.TransformUnixFull(leaveInfo
												.getString("start"));
								String end = TimeFormat.TransformUnixFull(leaveInfo
										.getString("end"));

								// d becomes the day count, h the hour count, and day the
								// application date shown on screen.
								String d = leaveInfo.getString("d");
								String h = leaveInfo.getString("h");
								String day = leaveInfo.getString("day");
								// 申请人的ID码
								user_id = leaveInfo.getString("user_id");
								// 该申请的审批人的ID码
								approver_id = leaveInfo
										.getString("approver_id");
								// 该申请所在部门名称
								String department = leaveInfo
										.getString("department_name");
								// 用户姓名
								String user_name = leaveInfo
										.getString("user_name");

								// Status 1 keeps the buttons; 2, 4 and any other value send
								// message 479 to hide them, and any value other than 1, 2 or 4 is
								// shown as 驳回. For example, status 3 shows 驳回 and hides the
								// buttons.
								String status = leaveInfo.getString("status");
								if (status.equals("1")) {
									tvTitle.setText("待审批");
								} else if (status.equals("2")) {
									tvTitle.setText("通过");
									Message message = new Message();
									message.what = 479;
									handler.sendMessage(message);
								} else if (status.equals("4")) {
									tvTitle.setText("已撤销");
									Message message = new Message();
									message.what = 479;
									handler.sendMessage(message);
								} else {
									tvTitle.setText("驳回");
									Message message = new Message();
									message.what = 479;
									handler.sendMessage(message);
								}
								// The field values travel in a Bundle to the handler, which sets
								// the views; a 479 message, if sent, is queued ahead of this 478
								// one.
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("type", type);
								bundle.putString("remark", remark);
								bundle.putString("start", start);
								bundle.putString("end", end);
								bundle.putString("d", d);
								bundle.putString("h", h);
								bundle.putString("day", day);
								bundle.putString("department", department);
								bundle.putString("user_name", user_name);
								message.setData(bundle);
								message.what = 478;
								handler.sendMessage(message);
							} else {
								// A non-ok status shows the server's msg and leaves the fields and
								// buttons untouched.
								Toast.makeText(ApprovalLeaveDetailActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A missing key stops parsing at that point; a 479 message already
							// sent still hides the buttons.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Shows the throwable's text; the loading dialog is still closed in
						// onFinish.
						Toast.makeText(ApprovalLeaveDetailActivity.this,
								throwable.toString(), Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Created while the activity is constructed, so it runs messages on the main thread's looper,
	 * where changing views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 478:
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etDay.setText(msg.getData().getString("d"));
				etHour.setText(msg.getData().getString("h"));
				tvLeaveDate.setText(msg.getData().getString("day"));
				tvLeaveName.setText(msg.getData().getString("user_name"));
				tvLeaveDepartment.setText(msg.getData().getString("department"));
				break;
			case 479:
				// INVISIBLE hides both buttons but keeps the row's space in the layout; the case
				// then falls into default, which does nothing more.
				ll_button.setVisibility(View.INVISIBLE);

			default:
				break;
			}
		};
	};

	/**
	 * Sends the chosen status to change_leave_status as a GET with the shared params, adding id,
	 * user_id and token again; user_id is the applicant's id taken from the detail response.
	 */
	private void doPost() {
		// 获取别的界面传过来的id码
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("user_id", user_id);
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		String url = Constants.URL + "Leave/change_leave_status";
		httpClient.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(),
								"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
								.show();
						new SelfStart(getApplicationContext()).StartApp();
					}else {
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
				// Any network or HTTP failure shows only a generic server error toast; the button
				// handler has already finished the screen.
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
