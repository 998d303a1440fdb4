/*
 * Shows one business-trip request and lets its approver pass or reject it. init binds the views,
 * registers a connectivity receiver and calls getData, which fetches trip/get_trip_detail. Its
 * callback stores user_id and approver_id, sets the title and button row from the status, and
 * hands the display strings to handler in a Bundle so that handleMessage fills the text views. The
 * two buttons call doPost with status 2 or 3, which sends the shared params to
 * trip/change_trip_status. The receiver registered in init is unregistered in onDestroy, and the
 * activity is added to ActivityStack in onCreate and removed from it in onDestroy.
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

public class ApprovalBusinessDetailActivity extends Activity {
	private TextView tvTitle, tvType, tvHour, tvLeaveType, etReason,
			etleaveStart, etleaveEnd, etDay,tvLeaveDate,tvLeaveName,tvLeaveDepartment;
	private RelativeLayout btnLeft;
	/**
	 * token and id are read during init; user_id and approver_id stay null until a detail response
	 * with status ok arrives, and both buttons depend on approver_id.
	 */
	private String token, id, user_id, approver_id;
	private LinearLayout ll_button;
	private Button btnCancel, btnPass;
	private AsyncHttpClient httpClient;
	/**
	 * One RequestParams is shared by getData and doPost and nothing clears it, so entries added
	 * for the detail request are still present when the status change is sent.
	 */
	private RequestParams params;
	private NetBroadcastRecriver netRecriver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init, so init must have run before the activity
		// is destroyed.
		unregisterReceiver(netRecriver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.approval_leave_detail_activity);
		init();
		ActivityStack.addActivity(this);
		// The back button returns RESULT_OK with an empty intent, so the caller's onActivityResult
		// sees a normal result code.
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// approver_id is set only by a successful detail response, so a tap before it
				// arrives, or a tap by a user whose stored user_id differs, shows the
				// no-permission toast instead of posting.
				if (approver_id != null && approver_id.equals(OperateInfo
						.getInfo(getApplicationContext()).get("user_id"))) {
					// This button sends status 3, and the pass button sends 2, before doPost adds
					// id, user_id and token.
					params.add("status", "3");
					doPost();

				} else {
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
							Toast.LENGTH_SHORT).show();
				}
				// finish is called on both branches once the request has been started; doPost's
				// callback shows its toast through the application context.
				finish();
			}
		});

		btnPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (approver_id != null && approver_id.equals(OperateInfo
						.getInfo(getApplicationContext()).get("user_id"))) {
					params.add("status", "2");
					doPost();

				} else {
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
							Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

	}

	/**
	 * handleMessage acts only on what 478, and it reads the same Bundle keys that getData's
	 * success callback writes, so a renamed key on one side leaves the matching field unset.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 478:
				tvLeaveType.setText(msg.getData().getString("address"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etDay.setText(msg.getData().getString("d"));
				tvLeaveDate.setText(msg.getData().getString("day"));
				tvLeaveName.setText(msg.getData().getString("user_name"));
				tvLeaveDepartment.setText(msg.getData().getString("department"));
			}
		}
	};

	private void init() {
		JpushApplication.tripCircle_approve = 0; 
		
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver,intentFilter);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		tvType = (TextView) findViewById(R.id.tvType);
		// The leave-detail layout is reused here: tvType gets a new label and the hours row is
		// hidden.
		tvType.setText("地点 : ");
		tvHour = (TextView) findViewById(R.id.tvHour);
		tvHour.setVisibility(View.GONE);
		tvLeaveDepartment=(TextView)findViewById(R.id.tvLeaveDepartment);
		tvLeaveDate=(TextView)findViewById(R.id.tvLeaveDate);
		tvLeaveName=(TextView)findViewById(R.id.tvLeaveName);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnPass = (Button) findViewById(R.id.btnPass);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);// 开始
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);// 结束
		etDay = (TextView) findViewById(R.id.etDay);
		btnLeft = (RelativeLayout) this.findViewById(R.id.btnLeft);

		httpClient = new AsyncHttpClient();
		params = new RequestParams();

		token = OperateInfo.getInfo(this).get("token");
		id = getIntent().getStringExtra("id");

		// id and token go into params here, and getData then adds token again before it sends the
		// request.
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	private void getData() {
		params.add("token", OperateInfo

		.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "trip/get_trip_detail", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						// The loading dialog is created in onStart and dismissed in onFinish,
						// which the library calls after either success or failure.
						dialog = CreateDialog.createLoadingDialog(
								ApprovalBusinessDetailActivity.this,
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
								JSONObject leaveInfo = response
										.getJSONObject("rows");
								String address = leaveInfo.getString("address");
								String remark = leaveInfo.getString("remark");
								// Formats the unix start time with TimeFormat.TransformUnixFull
								// and keeps characters 0 to 10; end is cut the same way.
								String start = TimeFormat.TransformUnixFull(leaveInfo.getString("start")).substring(0, 11);
								String end = TimeFormat.TransformUnixFull(leaveInfo.getString("end")).substring(0, 11);
								String d = leaveInfo.getString("d");
								String day = leaveInfo.getString("day");

								user_id = leaveInfo.getString("user_id");
								approver_id = leaveInfo
										.getString("approver_id");
								String status = leaveInfo.getString("status");
								// Only status 1 leaves ll_button visible; 2, 4 and every other
								// value, 3 included, hide it, so a decided request cannot be acted
								// on again.
								if (status.equals("1")) {
									tvTitle.setText("待审批");
								} else if (status.equals("2")) {
									tvTitle.setText("通过");
									ll_button.setVisibility(View.GONE);
								} else if (status.equals("4")) {
									tvTitle.setText("已撤销");
									ll_button.setVisibility(View.GONE);
								} else {
									tvTitle.setText("驳回");
									ll_button.setVisibility(View.GONE);
								}
								String user_name=leaveInfo.getString("user_name");
								String department=leaveInfo.getString("department_name");
								// Packs the display strings under the keys handleMessage reads,
								// and message.what must match its 478 case.
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("address", address);
								bundle.putString("remark", remark);
								bundle.putString("start", start);
								bundle.putString("end", end);
								bundle.putString("d", d);
								bundle.putString("day", day);
								bundle.putString("user_name", user_name);
								bundle.putString("department", department);
								message.setData(bundle);
								message.what = 478;
								handler.sendMessage(message);
							} else if(response.getString("status").equals("tokenerror")) {
								Toast.makeText(ApprovalBusinessDetailActivity.this, "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
								finish();
							}else {
								Toast.makeText(ApprovalBusinessDetailActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A missing key in the response lands here, leaving the views at their
							// layout defaults and approver_id possibly still null.
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A server or network failure shows a toast, and onFinish still dismisses
						// the dialog.
						Toast.makeText(ApprovalBusinessDetailActivity.this,
								"服务器异常!", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void doPost() {
		// id is read again from the intent, and user_id is the requester's id from the detail
		// response, not the approver's.
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("user_id", user_id);
		params.add("token", OperateInfo
				.getInfo(getApplicationContext()).get("token"));
		// The status change is sent with GET, and the query is built from everything params has
		// collected.
		String url = Constants.URL + "trip/change_trip_status";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// On ok the server's msg is shown and the activity finishes, so the caller
					// regains focus.
					if (response.getString("status").equals("ok")) {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}  else if(response.getString("status").equals("tokenerror")){
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						SelfStart selfStart = new SelfStart(getApplicationContext());
						selfStart.StartApp();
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

				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

}
