/*
 * Shows one overtime request and lets its approver pass or reject it. onCreate calls init, which
 * reads the intent extras, sets the title and button visibility from the request status, and
 * starts getData. getData fetches the detail and keeps user_id and approver_id in fields. It also
 * hands the display strings to the handler, which fills the views. The pass and cancel buttons
 * rely on those fields: they check approver_id against the logged-in user and call doPost with a
 * new status. A single RequestParams object is shared by both requests, so keys added earlier stay
 * in later calls.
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

public class ApprovalOverTimeAnotherDetailActivity extends Activity {

	private LinearLayout ll_button;
	private Button btnCancel;
	private Button btnPass;
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private TextView etReason, etleaveStart, etleaveEnd, etDay, etHour;
	private TextView tvType, tvDay;
	private TextView tvLeaveDepartment, tvLeaveName, tvLeaveDate, tvLeaveType;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private String token;
	private String id;
	private String user_id;
	private String approver_id;

	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 478 is handled; it must match the what value set in getData's success
			// callback, otherwise the detail views stay blank.
			switch (msg.what) {
			case 478:
				// Every key read here is put into the bundle by getData, so renaming one key means
				// changing both places.
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etHour.setText(msg.getData().getString("h"));
				tvLeaveDate.setText(msg.getData().getString("day"));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run after setContentView because it looks up views and immediately starts the
		// detail request.
		new SetScreenOrient(ApprovalOverTimeAnotherDetailActivity.this)
				.setVerticalScreen();
		setContentView(R.layout.approval_leave_detail_activity);
		init();
		ActivityStack.addActivity(ApprovalOverTimeAnotherDetailActivity.this);

		// 左上角按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// approver_id is null until the detail request succeeds, so tapping before then,
				// or after a failed load, always shows the no-permission toast.
				String userid = OperateInfo.getInfo(getApplicationContext())
						.get("user_id");
				if (approver_id != null && approver_id.equals(userid)) {
					// Status 3 is sent for the cancel button and 2 for pass. The same codes appear
					// in init's title mapping, where 2 means passed.
					params.add("status", "3");
					doPost();
				} else {
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
							Toast.LENGTH_SHORT).show();
				}
				// finish runs whether or not a request was sent, so the result toasts from doPost
				// use the application context rather than this activity.
				finish();
			}
		});
		btnPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userid = OperateInfo.getInfo(getApplicationContext())
						.get("user_id");
				if (approver_id != null && approver_id.equals(userid)) {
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
	 * The receiver registered here is unregistered in onDestroy; each creation pairs exactly one
	 * register with one unregister.
	 */
	private void init() {
		netRecriver = new NetBroadcastRecriver(ApprovalOverTimeAnotherDetailActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);

		// 审批操作部分
		ll_button = (LinearLayout) findViewById(R.id.ll_button);

		tvType = (TextView) findViewById(R.id.tvType);
		tvType.setText("类别 : ");

		tvDay = (TextView) findViewById(R.id.tvDay);
		// tvDay is hidden because the day value from the response is shown in tvLeaveDate instead.
		tvDay.setVisibility(View.GONE);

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
		token = OperateInfo.getInfo(ApprovalOverTimeAnotherDetailActivity.this).get("token");
		Intent intent = getIntent();
		String status = intent.getStringExtra("status");
		// Only status 1 (pending) keeps the approval buttons visible. Statuses 2 and 4 and every
		// other value hide ll_button, so approval only happens from the pending view. A missing
		// status extra would throw here.
		if (status.equals("1")) {
			tvTitle.setText("待审批");
		} else if (status.equals("2"))
		{
			tvTitle.setText("通过");
			ll_button.setVisibility(View.GONE);
		} else if (status.equals("4"))
		{
			tvTitle.setText("已撤销");
			ll_button.setVisibility(View.GONE);
		} else {
			tvTitle.setText("驳回");
			ll_button.setVisibility(View.GONE);
		}

		tvLeaveName.setText(intent.getStringExtra("user_name"));
		tvLeaveDepartment.setText(intent.getStringExtra("department"));

		id = intent.getStringExtra("id");
		// These keys stay in the shared params and are sent again with the detail request and with
		// the later status change.
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	private void getData() {
		// The token is read again from OperateInfo and added to params a second time, so the
		// request carries the token key as added in init and here.
		String token = OperateInfo.getInfo(getApplicationContext()).get("token");
		params.add("token", token);
		httpClient.get(Constants.URL + "overtime/get_overtime_detail", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						// The loading dialog is created in onStart and dismissed in onFinish, so
						// it covers the whole request whether it succeeds or fails.
						dialog = CreateDialog.createLoadingDialog(
								ApprovalOverTimeAnotherDetailActivity.this,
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
								String type = "";
								
								/*
								 * type – 类型 1=双休日加班 2=工作日加班
								 * 3=法定节日加班 其余=其他
								 */
								String strtype = leaveInfo.getString("type");
								// Maps the type code to a label. For example, "2" becomes 工作日加班,
								// and any value outside 1 to 3 falls to 其他.
								if (strtype.equals("1")) {
									type = "双休日加班";
								} else if (strtype.equals("2")) {
									type = "工作日加班";
								}else if (strtype.equals("3")) {
									type = "法定节日加班";
								} else {
									type = "其他";
								}
								
								String remark = leaveInfo.getString("remark");
								// start and end go through TimeFormat.TransformUnixFull before
								// display; h and day are shown as received.
								String start = TimeFormat
										.TransformUnixFull(leaveInfo
												.getString("start"));
								String end = TimeFormat
										.TransformUnixFull(leaveInfo
												.getString("end"));
								String h = leaveInfo.getString("h");
								String day = leaveInfo.getString("day");
								// These two fields connect the detail response to the buttons.
								// approver_id gates the permission check, and user_id is sent back
								// by doPost.
								user_id = leaveInfo.getString("user_id");
								approver_id = leaveInfo.getString("approver_id");
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("type", type);
								bundle.putString("remark", remark);
								bundle.putString("start", start);
								bundle.putString("end", end);
								bundle.putString("h", h);
								bundle.putString("day", day);

								message.setData(bundle);
								message.what = 478;
								// The views are not set here; the values are passed to the handler
								// in a Message, and its case 478 fills them.
								handler.sendMessage(message);
							} else {
								Toast.makeText(
										ApprovalOverTimeAnotherDetailActivity.this,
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
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	// 提交
	private void doPost() {
		// The request id is re-read from the intent and added again to the shared params. That
		// params object also holds the status just added by the button.
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("user_id", user_id);
		String token = OperateInfo.getInfo(getApplicationContext()).get("token");
		params.add("token", token);
		String url = Constants.URL + "overtime/change_overtime_status";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_LONG)
								.show();
					} else if (response.getString("status").equals("tokenerror")){
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						new SelfStart(getApplicationContext()).StartApp();
					} else 
					{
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
