/*
 * Screen for filling in and submitting a leave request. The user picks a leave type from a dialog,
 * start and end times through picker dialogs, a department from radio buttons built at runtime,
 * and enters a reason. Clicking the day or hour field fills both from the time span. Submit checks
 * that both figures still match the span, then sends everything with the stored user credentials
 * as an HTTP GET. The listeners record the chosen type and department in fields that doPost reads,
 * and init registers a network receiver that onDestroy unregisters.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.DateTimePickDialogUtil;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增请假单类。
 */
public class AddLeaveActivity extends Activity {
	private TextView tvTitle;
	private RelativeLayout btnLeft;

	private EditText etAddLeaveType;
	private LinearLayout ll_department;
	private RadioGroup rgDepartment;
	private TextView etaddleaveStart;
	private TextView etaddleaveEnd;
	private long leaveStart;
	private long leaveEnd;
	private EditText etDay;
	private EditText etHour;
	private EditText etReason;
	private Button btnSubmit;

	/**
	 * Used only in init, to seed the start and end fields with the current date and time.
	 */
	private Calendar calendar = null;
	/**
	 * Server code "1" to "8" chosen in the leave-type dialog; it stays null until a choice is
	 * made, and doPost sends it as is.
	 */
	private String type;
	/**
	 * Holds the company id when there are no departments, otherwise the id of the checked radio
	 * button; it stays null if departments exist but none is checked.
	 */
	private String department_id;

	// broadcast监听广播，网络变化
	private NetBroadcastRecriver netRecriver;

	/**
	 * 销毁。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in init, which onCreate always runs, so it is registered by
		// the time it is unregistered here.
		ActivityStack.removeActivity(this);
		// 注销网络状态变化的recriver
		unregisterReceiver(netRecriver);
	}

	/**
	 * 创建申请活动。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 竖屏
		SetScreenOrient setscreenorient = new SetScreenOrient(
				AddLeaveActivity.this);
		// Orientation and the no-title feature are set before setContentView, which
		// requestWindowFeature requires.
		setscreenorient.setVerticalScreen();

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.addleave_activity);

		// Must run before the listeners below, because it assigns the view fields they attach to.
		init();
		// 加入任务栈
		ActivityStack.addActivity(this);
		// 返回键实现
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports RESULT_OK with an empty intent whether or not anything was submitted.
				Intent intent = new Intent();
				AddLeaveActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// 选择请假类型
		etAddLeaveType.setOnClickListener(new OnClickListener() {
			// 请假类型字符串
			String typeStr;

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddLeaveActivity.this);
				builder.setItems(getResources().getStringArray(
						R.array.ItemArray), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Maps the dialog index to a display name and server code, for example
						// index 1 gives 病假 and "2"; an index outside 0 to 7 matches no case, so
						// typeStr and type keep their previous values.
						switch (which) {
						case 0:
							typeStr = "事假";
							type = "1";
							break;
						case 1:
							typeStr = "病假";
							type = "2";
							break;
						case 2:
							typeStr = "婚假";
							type = "3";
							break;
						case 3:
							typeStr = "调休";
							type = "4";
							break;
						case 4:
							typeStr = "年假";
							type = "5";
							break;
						case 5:
							typeStr = "产假";
							type = "6";
							break;
						case 6:
							typeStr = "陪产假";
							type = "7";
							break;
						case 7:
							typeStr = "丧假";
							type = "8";
							break;
						}
						etAddLeaveType.setText(typeStr);
					}

				});
				builder.show();
			}

		});
		// 选择开始时间
		etaddleaveStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new picker seeded with the field's current text, and it is
				// also handed the end field.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AddLeaveActivity.this, etaddleaveStart.getText()
								.toString());
				dateTimePicKDialog.startDateTimePicKDialog(etaddleaveStart,
						etaddleaveEnd);
			}
		});
		// 选择结束时间
		etaddleaveEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the start picker: seeded from the end text and also handed the start
				// field.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AddLeaveActivity.this, etaddleaveEnd.getText()
								.toString());
				dateTimePicKDialog.endDateTimePicKDialog(etaddleaveEnd,
						etaddleaveStart);
			}
		});
		// 天
		etDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Days are the span in milliseconds divided by 86,400,000 and hours are the whole
				// hours modulo 24, with integer division dropping minutes; for example a 27.5-hour
				// span gives 1 day and 3 hours. setSelection puts the cursor after the inserted
				// digits.
				Long nTstart = TimeFormat.TransFormLong(etaddleaveStart
						.getText().toString());
				Long nTend = TimeFormat.TransFormLong(etaddleaveEnd.getText()
						.toString());
				etDay.setText(""
						+ ((nTend - nTstart) / 1000 / 3600 / (24)));
				String content = ""
						+ ((nTend - nTstart) / 1000 / 3600 / (24));
				etDay.setSelection(content.length());
				etHour.setText((((nTend - nTstart) / 1000 / 3600) % (24))
						+ "");
				String content1 = ""
						+ (((nTend - nTstart) / 1000 / 3600) % (24));
				etHour.setSelection(content1.length());
			}
		});
		// 选择小时，最大是23小时
		etHour.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same calculation as the day field, so clicking either field fills both.
				Long nTstart = TimeFormat.TransFormLong(etaddleaveStart
						.getText().toString());
				Long nTend = TimeFormat.TransFormLong(etaddleaveEnd.getText()
						.toString());
				etDay.setText(((nTend - nTstart) / 1000 / 3600 / (24)) + "");
				String content = ""
						+ ((nTend - nTstart) / 1000 / 3600 / (24));
				etDay.setSelection(content.length());
				etHour.setText((((nTend - nTstart) / 1000 / 3600) % (24))
						+ "");
				String content1 = ""
						+ (((nTend - nTstart) / 1000 / 3600) % (24));
				etHour.setSelection(content1.length());
			}
		});

		//点击提交申请
		/**
		 * 时间关系：申请单提交时，需要保证选择时间的时间关系是正确的。 且请假日时数相加要与设置，相等
		 */
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Beyond the empty checks, the day and hour texts must equal, as strings, the
				// values recomputed from the two times; for a 27-hour span only "1" and "3" pass,
				// so "01" or a hand-edited value is rejected.
				if (etAddLeaveType.getText().toString().isEmpty()
						|| etReason.getText().toString().isEmpty()
						|| etaddleaveStart.getText().toString().isEmpty()
						|| etaddleaveEnd.getText().toString().isEmpty()
						|| etDay.getText().toString().isEmpty()
						|| etHour.getText().toString().isEmpty()
						|| (!String.valueOf((TimeFormat.TransFormLong(etaddleaveEnd
								.getText().toString()) - TimeFormat
								.TransFormLong(etaddleaveStart.getText()
										.toString())) / 1000 / 3600 / (24))
								.equals(etDay.getText().toString()))
						|| (!String.valueOf(((TimeFormat.TransFormLong(etaddleaveEnd
								.getText().toString()) - TimeFormat
								.TransFormLong(etaddleaveStart.getText()
										.toString())) / 1000 / 3600) % 24)
								.equals(etHour.getText().toString()))) {
					Toast.makeText(getApplicationContext(), "信息不完整，无法提交！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The department selection is not checked here; doPost sends whatever
					// department_id holds.
					doPost();
					return;
				}
			}
		});
	}

	private void init() {
		// 广播，网络状态变化
		netRecriver = new NetBroadcastRecriver(AddLeaveActivity.this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);

		calendar = Calendar.getInstance();
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请假单");
		etAddLeaveType = (EditText) findViewById(R.id.etAddLeaveType);
		etaddleaveStart = (TextView) findViewById(R.id.etaddleaveStart);
		etaddleaveEnd = (TextView) findViewById(R.id.etaddleaveEnd);
		etHour = (EditText) findViewById(R.id.etHour);
		etDay = (EditText) findViewById(R.id.etDay);
		etReason = (EditText) findViewById(R.id.etReason);
		

		ll_department = (LinearLayout) findViewById(R.id.ll_department);
		rgDepartment = (RadioGroup) findViewById(R.id.rgDepartment);
		// With no departments loaded the chooser is hidden and the company id is used as the
		// department id.
		if (DepartmentList.departmets.size() == 0) {
			ll_department.setVisibility(View.GONE);
			department_id = OperateInfo.getInfo(getApplicationContext())
					.get("company_id");
		} else {
			for (int i = 0; i < DepartmentList.departmets.size(); i++) {
				RadioButton tempButton = new RadioButton(AddLeaveActivity.this);
				tempButton.setText(DepartmentList.departmets.get(i).getDepartment_name());
				// The radio button's view id is the department id parsed as an int, so the checked
				// id doubles as the department id; a non-numeric id makes parseInt throw.
				tempButton.setId(Integer.parseInt(DepartmentList.departmets.get(i).getDepartment_id()));
				rgDepartment.addView(tempButton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// 监听RadioGroup事件
		rgDepartment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is resolved back to its button and its id taken as the department
				// id, matching how the buttons were numbered above.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton tempButton = (RadioButton) findViewById(radioButtonId);
				department_id = String.valueOf(tempButton.getId());
			}
		});
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// 初始化时间,返回年，月，日，时，分
		initTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));

	}

	/**
	 * 初始化时间
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 */
	private void initTime(int year, int month, int day, int hour, int minute) {
		String date = new TimeFormat().formatDateTime(year, month, day);
		String startHour = new TimeFormat().formatHourTime(hour, minute);
		// The end defaults to one hour after the start by passing hour + 1 unchanged, so at 23:xx
		// the value 24 reaches formatHourTime.
		String endHour = new TimeFormat().formatHourTime(hour + 1, minute);
		String startdata = date + " " + startHour;
		String enddata = date + " " + endHour;
		etaddleaveStart.setText(startdata);
		etaddleaveEnd.setText(enddata);
	}

	/**
	 * 提交申请
	 */
	public void doPost() {
		String user_id = OperateInfo.getInfo(getApplicationContext())
				.get("user_id");
		String token = OperateInfo.getInfo(getApplicationContext())
				.get("token");
		String company_id = OperateInfo.getInfo(getApplicationContext())
				.get("company_id");
		String remark = etReason.getText().toString();
		// Appends a seconds part to the displayed start and end times before sending.
		String start = etaddleaveStart.getText().toString() + ":00";
		String end = etaddleaveEnd.getText().toString() + ":00";
		String d = etDay.getText().toString();
		String h = etHour.getText().toString();

		// All fields, including the token, travel as query parameters of a GET request.
		String url = Constants.URL + "Leave/add_leave";
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		mParams.add("token", token);
		mParams.add("type", type);
		mParams.add("remark", remark);
		mParams.add("start", start);
		mParams.add("end", end);
		mParams.add("d", d);
		mParams.add("h", h);
		mParams.add("company_id", company_id);
		mParams.add("department_id", department_id);
		// The response's status decides the outcome: "ok" shows msg and closes the screen,
		// "tokenerror" restarts the app through SelfStart, and anything else shows msg. A missing
		// key raises JSONException, which is only printed.
		mClient.get(url, mParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！",
								Toast.LENGTH_SHORT).show();
						SelfStart selfstart = new SelfStart(getApplicationContext());
						selfstart.StartApp();
					} else {
						Toast.makeText(getApplicationContext(),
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
				// Only the overload that receives a JSONObject error body is overridden, so
				// failures whose body is not a JSON object do not show this toast.
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
