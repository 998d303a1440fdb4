/*
 * Collects a meeting's topic, content, address, start and end times, importance flag, reminder and
 * participants, checks them, and sends them to the server as a GET request. onCreate lays out the
 * views through init, which also fills start with the current minute and end one hour later, then
 * wires listeners that open the date-time dialogs, the reminder picker and the participant picker.
 * Picker results come back through onActivityResult, which stores the reminder lead in time, its
 * code in flag and the chosen participant ids; the participant label is set through the handler.
 * On submit, judgeData must pass before parameters are built, and meeting_id decides whether
 * submitData (add) or againSubmitData (update with id) runs.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateCalendarEvent;
import cn.talletec.attendance.time.DateTimePickDialogUtil;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMeetingActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private TextView etaddmeetingStart;
	private TextView etaddmeetingEnd;
	private EditText etaddMeetTopic;
	private EditText etaddMeetContent;
	private EditText etaddMeetAddr;
	private TextView tvaddMeetRemindTime;
	private TextView tvjoiners;
	private RelativeLayout rladdMeetRemind;
	private RelativeLayout rladdMeetJoin;
	private Switch swaddMeetImport;
	private Button btnaddMeetSubmit;

	/**
	 * Created once in init; params is rebuilt on every submit press and read by submitData and
	 * againSubmitData, so it must be filled before either runs.
	 */
	private AsyncHttpClient httpClient;
	private RequestParams params;

	/**
	 * Start as empty arrays so the length checks on submit and in the label code work before any
	 * participant is picked; onActivityResult replaces both together.
	 */
	private String[] string_ids = {};
	private String[] string_names = {};
	/**
	 * Becomes "1" while the switch is on and "0" otherwise, and is sent as is_important.
	 */
	private String is_important = "0";
	/**
	 * Reminder lead in minutes for a preset (0 means no reminder), or -1 when a custom reminder
	 * moment was chosen; judgeData picks its rule set from this value and the calendar event
	 * receives it.
	 */
	private int time = 0;
	/**
	 * Sent as notice: "0" to "7" for the presets in order of lead time (0, 1, 3, 5, 10, 15, 30, 60
	 * minutes), or the custom reminder text itself.
	 */
	private String flag = "0";
	/**
	 * "-1" means the server has not returned an id, so submits call the add endpoint; after a
	 * "meetingok" reply stores an id, submits go to the update endpoint with that id.
	 */
	private String meeting_id = "-1";

	private Calendar calendar;

	/**
	 * Registered in init and unregistered in onDestroy, so the two must stay paired.
	 */
	private NetBroadcastRecriver netReceiver;

	// 返回消息
	private String log_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, which Android enforces by throwing if a window feature
		// is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.addmeeting_activity);
		ActivityStack.addActivity(AddMeetingActivity.this);
		// init looks up every view the listeners below use, so it must follow setContentView and
		// precede the listener wiring, or those fields would still be null.
		init();
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands back RESULT_OK with an empty intent to whatever started this screen.
				AddMeetingActivity.this.setResult(RESULT_OK, intent);
				AddMeetingActivity.this.finish();
			}
		});
		etaddmeetingStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog starts from the field's current text and is given both time fields;
				// the end listener below does the same with the roles swapped.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AddMeetingActivity.this, etaddmeetingStart.getText()
								.toString());
				dateTimePicKDialog.startDateTimePicKDialog(etaddmeetingStart,
						etaddmeetingEnd);
			}
		});

		etaddmeetingEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AddMeetingActivity.this, etaddmeetingEnd.getText()
								.toString());
				dateTimePicKDialog.endDateTimePicKDialog(etaddmeetingEnd,
						etaddmeetingStart);
			}
		});
		swaddMeetImport
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							is_important = "1";
						} else {
							is_important = "0";
						}

					}
				});
		rladdMeetRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current start and end text to the reminder picker; its answer arrives
				// in onActivityResult under the same request code 47210.
				Intent intent = new Intent(getApplicationContext(),
						TeaTimerActivity.class);
				intent.putExtra("etaddmeetingStart",
						etaddmeetingStart.getText().toString());
				intent.putExtra("etaddmeetingEnd", etaddmeetingEnd.getText()
						.toString());
				startActivityForResult(intent, 47210);
			}
		});
		rladdMeetJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 使用setClass方法
				intent.setClass(AddMeetingActivity.this,
						AddMeetingJoinerActivity.class);
				// The picked ids and names return in onActivityResult under request code 65.
				startActivityForResult(intent, 65);
			}
		});
		btnaddMeetSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When judgeData fails it has already put the reason in log_message, which is
				// shown below.
				if (judgeData()) {
					// A fresh RequestParams on each press means the id key is present only when
					// the update branch adds it.
					params = new RequestParams();
					params.add("user_id", OperateInfo.getInfo(
							getApplicationContext()).get("user_id"));
					params.add("token", OperateInfo.getInfo(
							getApplicationContext()).get("token"));
					params.add("theme", etaddMeetTopic.getText().toString());
					params.add("address", etaddMeetAddr.getText().toString());
					params.add("start", etaddmeetingStart.getText().toString());
					params.add("end", etaddmeetingEnd.getText().toString());
					params.add("is_important", is_important);
					params.add("notice", flag);
					params.add("company_id", OperateInfo.getInfo(
							getApplicationContext()).get("company_id"));
					params.add("remark", etaddMeetContent.getText().toString());
					Gson gson = new Gson();
					// With no participants the literal "[]" is sent; otherwise Gson turns the ids
					// into a JSON array, e.g. {"3","7"} becomes ["3","7"].
					if (string_ids.length == 0) {
						params.add("meeting_users", "[]");
					} else {
						params.add("meeting_users", gson.toJson(string_ids));
					}
					// meeting_id stays "-1" until a "meetingok" reply sets it.
					if (meeting_id.equals("-1")) {
						submitData();
					} else {
						params.add("id", meeting_id);
						againSubmitData();
					}

				} else {
					Toast.makeText(getApplicationContext(), log_message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Built during construction on the main thread, so its messages run there; what 1239 matches
	 * the message onActivityResult sends after a participant pick.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1239:
				tvjoiners.setText(msg.getData().getString("names"));
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(AddMeetingActivity.this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(netReceiver);
	}

	/**
	 * Returns true when the form may be sent; otherwise stores in log_message the first failing
	 * check, in the order topic, content, address, reminder text, then the time rules, which
	 * depend on whether time is -1.
	 */
	protected Boolean judgeData() {
		Toast.makeText(getApplicationContext(),
				String.valueOf(time), Toast.LENGTH_SHORT).show();
		// Custom reminder: requires now < reminder < start < end, all strictly; e.g. now 09:00,
		// reminder 09:30, start 10:00 and end 11:00 pass.
		if (time == -1) {
			if (!etaddMeetTopic.getText().toString().isEmpty()
					&& !etaddMeetContent.getText().toString().isEmpty()
					&& !etaddMeetAddr.getText().toString().isEmpty()
					&& !tvaddMeetRemindTime.getText().toString().isEmpty()
					&& TimeFormat.getStringToDate((etaddmeetingStart.getText()
							.toString())) > (new Date().getTime())
					&& TimeFormat
							.getStringToDate((etaddmeetingStart.getText()
									.toString()))
							- TimeFormat
									.getStringToDate((tvaddMeetRemindTime
											.getText().toString())) > 0
					&& TimeFormat
							.getStringToDate((etaddmeetingEnd.getText()
									.toString()))
							- TimeFormat
									.getStringToDate((etaddmeetingStart
											.getText().toString())) > 0
					&& TimeFormat.getStringToDate((tvaddMeetRemindTime
							.getText().toString())) > (new Date()
							.getTime())) {
				return true;
			} else if (etaddMeetTopic.getText().toString().isEmpty()) {
				log_message = "主题不能为空!";
				return false;
			} else if (etaddMeetContent.getText().toString().isEmpty()) {
				log_message = "会议内容不能为空!";
				return false;
			} else if (etaddMeetAddr.getText().toString().isEmpty()) {
				log_message = "会议地址不能为空!";
				return false;
			} else if (tvaddMeetRemindTime.getText().toString().isEmpty()) {
				log_message = "会议的提醒时间不能为空!";
				return false;
			} else if (TimeFormat.getStringToDate((etaddmeetingStart.getText()
					.toString())) <= (new Date().getTime())) {
				log_message = "会议的开始时间不能晚于当前时间!";
				return false;
			} else if (TimeFormat.getStringToDate((etaddmeetingEnd.getText()
					.toString()))
					- TimeFormat.getStringToDate((etaddmeetingStart.getText()
							.toString())) < 0) {
				log_message = "会议的结束时间不能早于会议的开始时间!";
				return false;
			} else if (TimeFormat.getStringToDate((etaddmeetingStart.getText()
					.toString()))
					- TimeFormat.getStringToDate((tvaddMeetRemindTime.getText()
							.toString())) <= 0) {
				log_message = "会议提醒时间要小于会议的开始时间!";
				return false;
			} else if (TimeFormat.getStringToDate((tvaddMeetRemindTime
					.getText().toString())) <= (new Date().getTime())) {
				log_message = "会议提醒时间要大于当前时间!";
				return false;
			} else {
				// Reached when the combined test fails but no named check does, e.g. end equal to
				// start, which fails the strict end-after-start test yet not the "< 0" check
				// above.
				log_message = "请查看您填写的信息!";
				return false;
			}
		} else {
			// Preset reminder: start must be after now and at least time minutes away, computed in
			// long milliseconds; e.g. time 10 needs start minus now of at least 600000 ms, while
			// time 0 only needs start after now.
			if (!etaddMeetTopic.getText().toString().isEmpty()
					&& !etaddMeetContent.getText().toString().isEmpty()
					&& !etaddMeetAddr.getText().toString().isEmpty()
					&& !tvaddMeetRemindTime.getText().toString().isEmpty()
					&& TimeFormat.getStringToDate((etaddmeetingStart.getText()
							.toString())) > (new Date().getTime())
					&& (TimeFormat
							.getStringToDate((etaddmeetingStart.getText()
									.toString())) - (new Date()
							.getTime())) >= (this.time * 60L * 1000L)) {
				return true;
			} else if (etaddMeetTopic.getText().toString().isEmpty()) {
				log_message = "主题不能为空!";
				return false;
			} else if (etaddMeetContent.getText().toString().isEmpty()) {
				log_message = "会议内容不能为空!";
				return false;
			} else if (etaddMeetAddr.getText().toString().isEmpty()) {
				log_message = "会议地址不能为空!";
				return false;
			} else if (tvaddMeetRemindTime.getText().toString().isEmpty()) {
				log_message = "会议的提醒时间不能为空!";
				return false;
			} else if (TimeFormat.getStringToDate((etaddmeetingStart.getText()
					.toString())) <= (new Date().getTime())) {
				log_message = "会议的开始时间不能晚于当前时间!";
				return false;
			} else if ((TimeFormat.getStringToDate((etaddmeetingStart.getText()
					.toString())) - (new Date().getTime())) < (this.time * 60L * 1000L)) {
				log_message = "会议开始时间与现在时间的差要大于提醒时间!";
				return false;
			} else {
				log_message = "请查看您填写的信息!";
				return false;
			}

		}
	}

	/**
	 * Sends params to the add endpoint; the reply's status picks the branch, and any reply lacking
	 * status or msg ends in the JSONException handler.
	 */
	protected void submitData() {
		httpClient.get(Constants.URL + "meeting/add_meeting", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// On "ok" the form's current values also become a local calendar
							// event, with the same reminder lead and text that were validated,
							// before the screen closes.
							if (response.getString("status").equals("ok")) {

								new CreateCalendarEvent(
										AddMeetingActivity.this,
										etaddMeetTopic.getText().toString(),
										etaddMeetContent.getText().toString(),
										etaddmeetingStart.getText().toString(),
										etaddmeetingEnd.getText().toString(),
										time, tvaddMeetRemindTime.getText()
												.toString()).setCalendarEvent();
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								AddMeetingActivity.this.finish();
							} else if (response.getString("status").equals(
									"meetingok")) {
								// Keeping the returned id sends the next submit press through
								// againSubmitData with this id.
								meeting_id = response.getString("meeting_id");
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(AddMeetingActivity.this,
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG)
										.show();
								// A token error only closes this screen here, whereas
								// againSubmitData restarts the app.
								AddMeetingActivity.this.finish();
							} else {
								Toast.makeText(AddMeetingActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(getApplicationContext(),
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// Only prints the stack trace; the user sees nothing for a reply
							// missing these keys.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Shows the throwable's own message, unlike againSubmitData, which shows
						// fixed text.
						Toast.makeText(getApplicationContext(),
								throwable.getMessage(), Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Same reply handling as submitData but against the update endpoint, with id already in
	 * params; a token error restarts the app through SelfStart, and a failure shows fixed text.
	 */
	protected void againSubmitData() {
		httpClient.get(Constants.URL + "meeting/update_meeting", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								// A successful update writes a calendar event from the form
								// values, the same as a successful add.
								new CreateCalendarEvent(
										AddMeetingActivity.this,
										etaddMeetTopic.getText().toString(),
										etaddMeetContent.getText().toString(),
										etaddmeetingStart.getText().toString(),
										etaddmeetingEnd.getText().toString(),
										time, tvaddMeetRemindTime.getText()
												.toString()).setCalendarEvent();
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								AddMeetingActivity.this.finish();
							} else if (response.getString("status").equals(
									"meetingok")) {
								meeting_id = response.getString("meeting_id");
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG)
										.show();
								// Restarts the app through SelfStart instead of finishing only
								// this screen.
								new SelfStart(getApplicationContext())
										.StartApp();
							} else {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(getApplicationContext(),
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 65 and 47210 must match those passed to startActivityForResult in
		// onCreate; results that are not RESULT_OK leave all state unchanged.
		switch (requestCode) {
		case 65:
			if (resultCode == RESULT_OK) {
				// string_ids becomes meeting_users on the next submit; string_names only drives
				// the label.
				string_ids = data.getStringArrayExtra("string_ids");
				string_names = data.getStringArrayExtra("string_names");
				StringBuffer Buffer = new StringBuffer();
				// At most two names are joined, each followed by "、"; e.g. {A,B,C} gives "A、B、",
				// trimmed below to "A、B", then "A、B等3人" because more than two were picked.
				for (int i = 0; i < string_names.length && i < 2; i++) {
					Buffer.append(string_names[i] + "、");
				}
				String names = null;
				// With no names the label text is null rather than an empty string.
				if (Buffer.length() == 0) {
					names = null;
				} else {
					// Drops the one-character separator left after the last joined name.
					names = Buffer.toString().substring(0, Buffer.length() - 1);
				}
				if (string_names.length > 2) {
					names = names + "等" + string_names.length + "人";
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("names", names);
				message.what = 1239;
				message.setData(bundle);
				// The label is updated through the handler instead of directly.
				handler.sendMessage(message);
			}
			break;
		case 47210:
			if (resultCode == RESULT_OK) {
				// The picker returns its label under this key; each preset label maps to a lead in
				// minutes and a notice code, then judgeTime checks the start still leaves that
				// much time.
				String remind_time = data.getStringExtra("提醒");
				if (remind_time.equals("不提醒")) {
					String timeType = "不提醒";
					this.time = 0;
					flag = "0";
					judgeTime(timeType);
				} else if (remind_time.equals("提前1分钟")) {
					String timeType = "提前1分钟";
					this.time = 1;
					flag = "1";
					judgeTime(timeType);
				} else if (remind_time.equals("提前3分钟")) {
					String timeType = "提前3分钟";
					this.time = 3;
					flag = "2";
					judgeTime(timeType);
				} else if (remind_time.equals("提前5分钟")) {
					String timeType = "提前5分钟";
					this.time = 5;
					flag = "3";
					judgeTime(timeType);
				} else if (remind_time.equals("提前10分钟")) {
					String timeType = "提前10分钟";
					this.time = 10;
					flag = "4";
					judgeTime(timeType);
				} else if (remind_time.equals("提前15分钟")) {
					String timeType = "提前15分钟";
					this.time = 15;
					flag = "5";
					judgeTime(timeType);
				} else if (remind_time.equals("提前30分钟")) {
					String timeType = "提前30分钟";
					this.time = 30;
					flag = "6";
					judgeTime(timeType);
				} else if (remind_time.equals("提前60分钟")) {
					String timeType = "提前60分钟";
					this.time = 60;
					flag = "7";
					judgeTime(timeType);
				} else if (remind_time.equals("")) {
					// An empty string counts as a failed custom setting: the reminder resets to
					// none with time 0 and flag "0".
					Toast.makeText(getApplicationContext(), "自定义时间设置有误",
							Toast.LENGTH_SHORT).show();
					tvaddMeetRemindTime.setText("不提醒");
					this.time = 0;
					flag = "0";
				} else {
					// custom remind time: the text itself is the reminder moment
					tvaddMeetRemindTime.setText(remind_time);
					// -1 switches judgeData to the custom rules, and the custom text itself is
					// sent as notice.
					this.time = -1;
					flag = remind_time;
				}
			}
			break;
		}
	}

	/**
	 * Keeps the preset label only if start minus now is at least time minutes; otherwise it shows
	 * an error and resets to no reminder (time 0, flag "0"). Example: start 10:00, now 09:55, time
	 * 10 gives 300000 < 600000 ms, so it resets.
	 */
	private void judgeTime(String timeType) {
		Long StartTime = TimeFormat.getStringToDate((etaddmeetingStart
				.getText().toString()));
		// Current time in milliseconds since the epoch, the same scale as getStringToDate's
		// result.
		Long NowTime = Calendar.getInstance().getTime().getTime();
		if ((StartTime - NowTime) >= (this.time * 60L * 1000L)) {
			tvaddMeetRemindTime.setText(timeType);
		} else {
			Toast.makeText(getApplicationContext(), "时间设置有误",
					Toast.LENGTH_SHORT).show();
			tvaddMeetRemindTime.setText("不提醒");
			this.time = 0;
			flag = "0";
		}
	}

	/**
	 * Registers the connectivity receiver, binds all views, creates the HTTP client and pre-fills
	 * the times; must run after setContentView.
	 */
	private void init() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netReceiver = new NetBroadcastRecriver(this);
		registerReceiver(netReceiver, intentFilter);

		calendar = Calendar.getInstance();
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("新建会议");
		tvjoiners = (TextView) findViewById(R.id.tvjoiners);
		rladdMeetRemind = (RelativeLayout) findViewById(R.id.rladdMeetRemind);
		etaddMeetTopic = (EditText) findViewById(R.id.etaddMeetTopic);
		etaddMeetContent = (EditText) findViewById(R.id.etaddMeetContent);
		etaddMeetAddr = (EditText) findViewById(R.id.etaddMeetAddr);
		tvaddMeetRemindTime = (TextView) findViewById(R.id.tvaddMeetRemindTime);
		rladdMeetJoin = (RelativeLayout) findViewById(R.id.rladdMeetJoin);
		swaddMeetImport = (Switch) findViewById(R.id.swaddMeetImport);
		etaddmeetingEnd = (TextView) findViewById(R.id.etaddmeetingEnd);
		etaddmeetingStart = (TextView) findViewById(R.id.etaddmeetingStart);
		btnaddMeetSubmit = (Button) findViewById(R.id.btnaddMeetSubmit);

		httpClient = new AsyncHttpClient();

		// Calendar.MONTH counts from zero, so one is added before formatting.
		initTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * Start gets today's date with the given hour and minute, and end the same date and minute
	 * with the hour plus one; e.g. 14:20 yields start at 14:20 and end at 15:20.
	 */
	private void initTime(int year, int month, int day, int hour, int minute) {
		String date = new TimeFormat().formatDateTime(year, month, day);
		String startHour = new TimeFormat().formatHourTime(hour, minute);
		String endHour = new TimeFormat().formatHourTime(hour + 1, minute);

		String startdata = date + " " + startHour;
		String enddata = date + " " + endHour;
		this.etaddmeetingStart.setText(startdata);
		this.etaddmeetingEnd.setText(enddata);
	}

}
