/*
 * Shows one overtime request and lets its approver pass or reject it. onCreate calls init, which
 * binds the views, registers a connectivity receiver and fills the shared params with the record
 * id and token before calling getData. getData fetches the detail, sets the title and button row
 * from the status, keeps user_id and approver_id in fields, and sends the display strings to
 * handler as message 478. Each button checks approver_id against the logged-in user, adds a status
 * to the same params and calls doPost. onDestroy unregisters the receiver that init registered.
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

/*
 * 审批加班详情
 */

public class ApprovalOverTimeDetailActivity extends Activity
{
	/**
	 * tvType is relabelled and tvDay hidden in init, so this screen shows hours but no day count.
	 */
	private TextView tvType, tvDay;

	private TextView tvLeaveDepartment;// 请假部门
	private TextView tvLeaveDate;// 请假日期
	private TextView tvLeaveName;// 请假人
	/**
	 * Rejects the request by sending status 3 through doPost.
	 */
	private Button btnCancel;// 撤销或者驳回加班
	/**
	 * Approves the request by sending status 2 through doPost.
	 */
	private Button btnPass;// 通过加班申请
	private TextView tvTitle;// 标题 已审批，或者 待审批
	private TextView tvLeaveType;// 请假类型
	private TextView etReason;// 请假理由
	private TextView etleaveStart;// 开始日期
	private TextView etleaveEnd;// 结束日期
	private TextView etDay;// 天数
	private TextView etHour;// 小时
	/**
	 * Record id, taken from the "id" intent extra in init.
	 */
	private String id;// 编号id
	private String token;
	private AsyncHttpClient httpClient;
	/**
	 * Shared by getData and doPost, so values added by one are still present when the other sends.
	 */
	private RequestParams params;
	/**
	 * Filled from the detail response and sent by doPost; null until getData succeeds.
	 */
	private String user_id;
	/**
	 * Filled from the detail response; while it is null (before the load finishes or after it
	 * fails), both buttons only show the no-permission toast.
	 */
	private String approver_id;
	/**
	 * Holds both buttons; hidden for every status except 1.
	 */
	private LinearLayout ll_button;

	private NetBroadcastRecriver netRecriver;
	private RelativeLayout btnLeft;

	/**
	 * Receives message 478 from getData and copies its Bundle strings into the detail views.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// These keys must match the ones getData puts into the Bundle.
			case 478:// 数据请求完成
				tvLeaveType.setText(msg.getData().getString("type"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etHour.setText(msg.getData().getString("h"));
				tvLeaveDate.setText(msg.getData().getString("day"));
				tvLeaveName.setText(msg.getData().getString("user_name"));
				tvLeaveDepartment.setText(msg.getData().getString("department"));
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with registerReceiver in init; without it the receiver would outlive the activity.
		unregisterReceiver(netRecriver);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		// Uses the leave-detail layout; init relabels and hides the fields that do not apply to
		// overtime.
		setContentView(R.layout.approval_leave_detail_activity);

		// init must run first because it assigns btnLeft, btnCancel and btnPass used just below.
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent to the starting activity.
				ApprovalOverTimeDetailActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 驳回申请
				// 先验证权限 该条记录的批准人
				if (approver_id != null && approver_id.equals(OperateInfo.getInfo(getApplicationContext()).get("user_id")))
				{
					params.add("status", "3");
					doPost();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!", Toast.LENGTH_SHORT).show();
				}

				// Runs in both branches, right after doPost only queues its request, so the screen
				// closes without waiting for the reply.
				finish();
			}
		});

		btnPass.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 通过申请
				// 先验证权限 该条记录的批准人

				if (approver_id != null && approver_id.equals(OperateInfo.getInfo(getApplicationContext()).get("user_id")))
				{
					params.add("status", "2");
					doPost();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!", Toast.LENGTH_SHORT).show();
				}

				 finish();
			}
		});
	}

	private void init()
	{
		// 加班状态 圈 变为0
		JpushApplication.overtimeCircle_approve = 0;
		
		// 注册网络广播
		netRecriver = new NetBroadcastRecriver(this);
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 指定广播Action
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册广播接收者
		registerReceiver(netRecriver, filter);

		ll_button = (LinearLayout) findViewById(R.id.ll_button);

		// 类别
		tvType = (TextView) findViewById(R.id.tvType);
		tvType.setText("类别 : ");

		// 天数
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvDay.setVisibility(View.GONE);
		// 请假部门
		tvLeaveDepartment = (TextView) findViewById(R.id.tvLeaveDepartment);
		// 请假日期
		tvLeaveDate = (TextView) findViewById(R.id.tvLeaveDate);
		// 请假人
		tvLeaveName = (TextView) findViewById(R.id.tvLeaveName);
		// 撤销请假按钮
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// 通过
		btnPass = (Button) findViewById(R.id.btnPass);
		// 标题 已审批，或者 待审批
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// 请假类型
		tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
		// 请假理由
		etReason = (TextView) findViewById(R.id.etReason);
		// 开始日期
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		// 结束日期
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		// 天数
		etDay = (TextView) findViewById(R.id.etDay);
		// 小时
		etHour = (TextView) findViewById(R.id.etHour);

		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);

		httpClient = new AsyncHttpClient();
		params = new RequestParams();

		// Token read once here; getData and doPost add the stored token again.
		token = OperateInfo.getInfo(this).get("token");

		id = getIntent().getStringExtra("id");
		// Put in the shared params before getData, and doPost appends id and token again.
		params.add("id", id);
		params.add("token", token);

		getData();
	}

	private void getData()
	{
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		// GET request for the detail of this one overtime record.
		httpClient.get(Constants.URL + "overtime/get_overtime_detail", params, new JsonHttpResponseHandler()
		{
			Dialog dialog;

			// The loading dialog opens here and closes in onFinish, after success or failure.
			public void onStart()
			{
				dialog = CreateDialog.createLoadingDialog(ApprovalOverTimeDetailActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			};

			public void onFinish()
			{
				dialog.dismiss();
				super.onFinish();
			};

			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					if (response.getString("status").equals("ok"))
					{
						JSONObject leaveInfo = response.getJSONObject("rows");
						String strtype = leaveInfo.getString("type");
						String type;
						// Type codes: 1 weekend, 2 workday, 3 statutory holiday; any other value
						// is shown as 其他.
						if(strtype.equals("1")){
							type = "双休日加班";
						}else if(strtype.equals("2")){
							type = "工作日加班";
						}else if(strtype.equals("3")){
							type = "法定节日加班";
						}else{
							type = "其他";
						}
						String remark = leaveInfo.getString("remark");
						// start and end arrive as Unix time strings and are formatted by
						// TimeFormat.TransformUnixFull.
						String start = TimeFormat.TransformUnixFull(leaveInfo.getString("start"));
						String end = TimeFormat.TransformUnixFull(leaveInfo.getString("end"));
						String h = leaveInfo.getString("h");
						String day = leaveInfo.getString("day");

						user_id = leaveInfo.getString("user_id");
						// Kept for the permission check in both button listeners.
						approver_id = leaveInfo.getString("approver_id");
						String status = leaveInfo.getString("status");
						// Status 1 keeps the buttons; 2 and 4 hide them; any other value,
						// including the 3 sent by reject, shows 驳回 and hides them.
						if (status.equals("1"))
						{
							tvTitle.setText("待审批");

						}
						else if (status.equals("2"))
						{
							tvTitle.setText("通过");
							// 如果已经通过了加班，审批按钮隐藏
							ll_button.setVisibility(View.GONE);
						}
						else if (status.equals("4"))
						{
							tvTitle.setText("已撤销");
							// 如果已经撤销，审批按钮隐藏
							ll_button.setVisibility(View.GONE);
						}
						else
						{
							tvTitle.setText("驳回");
							ll_button.setVisibility(View.GONE);
						}

						String department = leaveInfo.getString("department_name");
						String user_name = leaveInfo.getString("user_name");

						// Title and button visibility are set directly above, while the text
						// fields go through handler.
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("type", type);
						b.putString("remark", remark);
						b.putString("start", start);
						b.putString("end", end);
						b.putString("h", h);
						b.putString("day", day);
						b.putString("department", department);
						b.putString("user_name", user_name);
						msg.setData(b);
						msg.what = 478;
						handler.sendMessage(msg);

					}
					else
					{
						// On a non-ok status the server message is shown and approver_id stays
						// null, so the buttons refuse.
						Toast.makeText(ApprovalOverTimeDetailActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					// A missing key stops parsing here; the title or ids set before it stay as
					// they are.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void doPost()
	{
		// 需要记录id user_id
		String id = getIntent().getStringExtra("id");
		// params already hold id, token and the status added by the button, so these add further
		// values.
		params.add("id", id);
		params.add("user_id", user_id);
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		String url = Constants.URL + "overtime/change_overtime_status";
		// GET to the status-change endpoint, carrying status 2 or 3.
		httpClient.get(url, params, new JsonHttpResponseHandler()
		{
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					if (response.getString("status").equals("ok"))
					{
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (response.getString("status").equals("tokenerror"))
					{
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						// On tokenerror the app is restarted through SelfStart.
						new SelfStart(getApplicationContext()).StartApp();
					}
					else
					{
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
