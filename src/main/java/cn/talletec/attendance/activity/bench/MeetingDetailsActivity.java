/*
 * Shows one meeting fetched by id from the server, lets the editing user change and resubmit it,
 * and lets attendees join, decline with a reason, reply, or sign in by scanning a QR code.
 * onCreate calls init, which registers a connectivity receiver, locks fields according to the
 * OpLabel extra and starts getData. Every later request reuses the shared params field, so each
 * action rebuilds params right before calling its upload method. Network callbacks change the
 * counters, currentUserSta and the reply list, then post codes to handler, which writes the text
 * views. The static sysBackFlag and buttonFlag link the reply panel between the bar buttons, the
 * send button and onKeyDown.
 */
package cn.talletec.attendance.activity.bench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.MeetingDetailsOnStartBaseAdapter;
import cn.talletec.attendance.bean.MeetingDetails;
import cn.talletec.attendance.bean.MeetingDetailsAnswer;
import cn.talletec.attendance.bean.MeetingDetailsPeople;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CorrespondingTransverter;
import cn.talletec.attendance.time.CreateCalendarEvent;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.DateTimePickDialogUtil;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;
import cn.talletec.attendance.view.LinearLayoutForListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情页面
 * */
@SuppressLint("ResourceAsColor")
public class MeetingDetailsActivity extends Activity {
	private static final int ZERO_CODE = 0;
	// 网络监听广播
	private NetBroadcastRecriver netRecriver;
	/**
	 * Local copy of the server's is_important field: getData sets it true for any value other than
	 * "0", and handler code 5247 applies it to the switch.
	 */
	private Boolean is_Important = false;
	private TextView tvTitle;
	/**
	 * Public and static, so it outlives this instance; uploadDataRevert copies it into the new
	 * reply as the addressee name whenever other_id is not "0".
	 */
	public static String other_name;
	private Switch receive_switch_MeetDet;
	/**
	 * Meeting id from the launching intent's id extra; sent as id to fetch details and as
	 * meeting_id in every answer request.
	 */
	private String id;
	/**
	 * 最前面返回按钮
	 */
	private RelativeLayout btnLeft;
	// 主题
	private EditText etMeetDetTopic;
	// 会议内容
	private EditText etMeetDetContent;
	// 召集人
	private TextView tvMeetDetMuster;
	// 显示两个参与人 若有多个参与人则显示“等13人”
	private TextView tvMeetDetJoin;
	// 会议地址
	private EditText etMeetDetAddr;
	// 结束时间
	private TextView tvMeetDetEndTime;
	// 开始时间
	private TextView tvMeetDetStartTime;
	// 是否开启会议重要通知
	private TextView tvMeetDetImport;
	// 提前时间
	private TextView tvMeetDetRemind;
	// 参会情况
	private TextView tvMeetDetInfo;
	// 回复个数
	private TextView tvMeetDetReply;
	// 来源页面标签：OnStartMeet/DoingMeet/EndMeet/CancelMeet
	private String OpLabel;
	// 服务器返回的会议状态
	private String meetingStatus;
	// 列表中findViewById
	private TextView tvMeetDetChatReply, tvMeetDetChatName, tvMeetDetChatTime;
	private ImageView ivMeetDetChat, ivMeetDetSubmit, ivMeetDetSao,
			ivMeetDetChatPic;

	/**
	 * Members parsed by getData in server order; userNum is the current user's index in this list
	 * and is used to fill locally built replies.
	 */
	private LinkedList<MeetingDetailsPeople> mDetailsPeoples;
	/**
	 * Full reply history from getData, handed to the first adapter.
	 */
	private LinkedList<MeetingDetailsAnswer> answers;
	/**
	 * Holds only the newest reply after a successful decline or reply upload; a new one-item list
	 * is created each time.
	 */
	private LinkedList<MeetingDetailsAnswer> answersNew;
	private MeetingDetails meetingDetails;
	private MeetingDetailsAnswer answer;
	private MeetingDetailsPeople people;
	// 显示回复的聊天记录
	private LinearLayoutForListView mListView = null;

	/**
	 * llButton holds the join/decline/reply bar, demonStratio the text input panel and llReply the
	 * reply-only bar; the click listeners, the send button and onKeyDown switch visibility between
	 * them.
	 */
	private LinearLayout llButton, demonStratio, llReply;
	// 底部参加/不参加/回复按钮布局
	private LinearLayout llMeetDetJoin, llMeetDetNoJoin, llMeetDetReply;
	// 不参加/回复文本框
	private EditText atMeetDetReason;
	private Button btnMeetDetSend;
	/**
	 * token and user_id are read from OperateInfo in init. currentUserSta is this user's is_join
	 * value from getData: the upload methods treat "0" as no response, "1" as attending and "2" as
	 * declined.
	 */
	private String token, user_id, currentUserSta;
	/**
	 * Addressee of a reply, with "0" meaning a general reply. The send button's reply case resets
	 * it to "0" before sending, while its default case forwards whatever value it holds.
	 */
	public static String other_id = "0";
	private RequestParams params;

	// 用来储存参与人的id
	private String[] string_ids = new String[0];
	// 用来储存参与人的name
	private String[] string_names = new String[0];
	/**
	 * False while the input panel is open; onKeyDown then treats Back as closing the panel instead
	 * of leaving the screen, and resets it to true.
	 */
	public static boolean sysBackFlag = true;
	// buttonFlag：0参加；1不参加；2回复
	public static int buttonFlag = 0;
	private MeetingDetailsOnStartBaseAdapter meetingdetAdapter;
	/**
	 * is_join, no_join and notresponse start at zero and are incremented per member in getData.
	 * The join and decline uploads move one person between them, so their sum stays the member
	 * count. answerNum is the reply count shown as 回复(n).
	 */
	private int userNum, is_join, no_join, notresponse, answerNum;
	private AsyncHttpClient httpClient;
	/**
	 * is_important is the "0"/"1" string sent on submit and driven by the switch; log_message
	 * holds the error text chosen by judgeData; notice is the reminder label shown by handler.
	 */
	private String is_important = "0", log_message, notice = "不提醒";
	/**
	 * time is the reminder lead in minutes, or -1 for a custom reminder. flag is what is sent as
	 * notice: "0" to "7" for the presets, or the custom time string when time is -1. Both start as
	 * no reminder.
	 */
	private int time = 0;
	private String flag = "0";

	/**
	 * Created while the activity is constructed on the main thread, so network callbacks post here
	 * to touch views. Code 5247 fills the whole form after getData, 47841 refreshes the reply and
	 * attendance counts, and 1239 shows a new participant summary.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads meetingDetails and the counters that getData filled before posting; start and
			// end are formatted by TimeFormat.TransformUnixNew from the server values.
			case 5247:
				// 参与人
				String member = msg.getData().getString("member");

				// 主题
				etMeetDetTopic.setText(meetingDetails.getTheme());
				// 会议内容
				etMeetDetContent.setText(meetingDetails.getRemark());
				// 召集人
				tvMeetDetMuster.setText("召集人：" + meetingDetails.getUser_name());
				// 会议地址
				etMeetDetAddr.setText(meetingDetails.getAddress());
				// 开始时间
				tvMeetDetStartTime.setText(TimeFormat.TransformUnixNew(meetingDetails.getStart()));
				// 结束时间
				tvMeetDetEndTime.setText(TimeFormat.TransformUnixNew(meetingDetails.getEnd()));
				// 参与人
				tvMeetDetJoin.setText("参与人：" + member);
				// 是否重要
				receive_switch_MeetDet.setChecked(is_Important);
				// 提醒
				tvMeetDetRemind.setText("提醒：  " + notice);
				// 参与情况
				tvMeetDetInfo.setText("参会情况：" + is_join + "人参加," + no_join + "人不参加,"
						+ notresponse + "人未响应");
				// 回复
				tvMeetDetReply.setText("回复(" + answerNum + ")");
				break;
			// 是否参会、回复改变，更新相应的信息界面
			case 47841:
				tvMeetDetReply.setText("回复(" + answerNum + ")");
				tvMeetDetInfo.setText("参会情况：" + is_join + "人参加," + no_join
						+ "人不参加," + notresponse + "人未响应");
				break;
			// 参会人改变，则更新参与人列表
			case 1239:
				// names is null when the picker returned no people, so only the label is shown.
				String names = msg.getData().getString("names");
				if (names == null) {
					tvMeetDetJoin.setText("参与人：");
				} else {
					tvMeetDetJoin.setText("参与人：" + msg.getData().getString("names"));
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		new SetScreenOrient(this).setVerticalScreen();
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meetingdetails_activity);
		// Added to ActivityStack here and removed in onDestroy.
		ActivityStack.addActivity(this);
		// 初始化
		init();

		/**
		 * 返回按钮实现
		 * */
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK so the caller sees a normal return; the intent carries no
				// extras.
				Intent intent = new Intent();
				MeetingDetailsActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		/**
		 * 提交没有回复状态时，重新提交添加/取消提交
		 * */
		ivMeetDetSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断参数
				if (judgeData()) {
					// Rebuilt from scratch because params is shared by every request. user_id and
					// token are read again from OperateInfo rather than from the cached fields,
					// and start and end go out as the displayed text.
					params = new RequestParams();
					params.add("user_id", OperateInfo.getInfo(
							getApplicationContext()).get("user_id"));
					params.add("token", OperateInfo.getInfo(
							getApplicationContext()).get("token"));
					params.add("theme", etMeetDetTopic.getText().toString());
					params.add("address", etMeetDetAddr.getText().toString());
					params.add("start", tvMeetDetStartTime.getText().toString());
					params.add("end", tvMeetDetEndTime.getText().toString());
					params.add("is_important", is_important);
					params.add("notice", flag);
					params.add("remark", etMeetDetContent.getText().toString());
					Gson gson = new Gson();
					// string_ids excludes the current user; with no other participants an empty
					// JSON array is sent.
					if (string_ids.length == 0) {
						params.add("meeting_users", "[]");
					} else {
						params.add("meeting_users", gson.toJson(string_ids));
					}
					// Identifies the meeting being updated with the id and company_id that getData
					// stored.
					params.add("id", meetingDetails.getId());
					params.add("company_id", meetingDetails.getCompany_id());

					// 提交数据
					SubmitData();
				} else {
					// log_message was set by judgeData for the first failing check.
					Toast.makeText(getApplicationContext(), log_message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/**
		 * 签到 二维码扫描
		 * */
		ivMeetDetSao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplication(), "请进行扫描操作！", Toast.LENGTH_SHORT)
						.show();
				// 二维码扫描
				Intent intent = new Intent(MeetingDetailsActivity.this,
						CaptureActivity.class);
				// The scan result returns to onActivityResult under this request code and is sent
				// on by singInData.
				startActivityForResult(intent, 521774);
			}
		});

		/**
		 * 会议详情中提醒时间设置
		 * */
		tvMeetDetRemind.setOnClickListener(new OnClickListener() {
			// 保存是什么方式的提醒
			String timeType;

			@Override
			public void onClick(View v) {
				// 跳至时间提醒选择
				Intent intent = new Intent(getApplicationContext(),
						TeaTimerActivity.class);
				// The reminder screen receives the current start and end text; its choice comes
				// back under request code 47211 and is mapped in onActivityResult.
				intent.putExtra("etaddmeetingStart", tvMeetDetStartTime
						.getText().toString());
				intent.putExtra("etaddmeetingEnd", tvMeetDetEndTime
						.getText().toString());
				startActivityForResult(intent, 47211);
			}
		});

		/**
		 * 跳至添加参会人页面
		 * */
		tvMeetDetJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeetingDetailsActivity.this,
						AddMeetingJoinerActivity.class);
				// The picker's string_ids and string_names return to onActivityResult under
				// request code 56689.
				startActivityForResult(intent, 56689);
			}
		});

		// 开关是否重要
		receive_switch_MeetDet
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only changes the string sent on submit; nothing is uploaded until the
						// submit icon is pressed.
						if (isChecked) {
							is_important = "1";
						} else {
							is_important = "0";
						}
					}
				});

		// 时间选择
		tvMeetDetEndTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from the current text and also receives the start view, so it
				// has both ends of the range.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(MeetingDetailsActivity.this, tvMeetDetEndTime.getText().toString());
				dateTimePicKDialog.endDateTimePicKDialog(tvMeetDetEndTime, tvMeetDetStartTime);
			}
		});

		// 时间选择
		tvMeetDetStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(MeetingDetailsActivity.this, tvMeetDetStartTime.getText().toString());
				dateTimePicKDialog.startDateTimePicKDialog(tvMeetDetStartTime, tvMeetDetEndTime);
			}
		});

		// 跳至参加情况
		tvMeetDetInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the meeting id to AttendeesSituationActivity; onActivityResult has no
				// case for request 564781, so nothing is refreshed on return.
				intent.putExtra("meeting_id", id);
				intent.setClass(getApplicationContext(),
						AttendeesSituationActivity.class);
				startActivityForResult(intent, 564781);
			}
		});

		/**
		 * “参加/不参加/回复”按钮点击事件处理
		 * */
		llMeetDetJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// buttonFlag：0参加；1不参加；2回复
				buttonFlag = 0;
				// Joining needs no reason, so it uploads at once instead of opening the panel; a
				// tap while already attending is rejected locally without a request.
				if (currentUserSta.equals("1")) {
					Toast.makeText(getApplicationContext(), "您已是参加状态！",
							Toast.LENGTH_SHORT).show();
				} else {
					params = new RequestParams();
					params.add("meeting_id", id);
					params.add("token", token);
					params.add("is_join", "1");
					params.add("user_id", user_id);
					uploadDataJoin();
				}
			}

		});
		llMeetDetNoJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the input panel and hides the button bar; the reason is later sent by the
				// send button with buttonFlag 1.
				sysBackFlag = false;
				demonStratio.setVisibility(View.VISIBLE);
				llButton.setVisibility(View.GONE);
				// buttonFlag：0参加；1不参加；2回复
				buttonFlag = 1;
			}

		});
		llMeetDetReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sysBackFlag = false;
				demonStratio.setVisibility(View.VISIBLE);
				llButton.setVisibility(View.GONE);
				// buttonFlag：0参加；1不参加；2回复
				buttonFlag = 2;
			}

		});
		// Reply bar used for ended or cancelled meetings and for status 4; it opens the same input
		// panel in reply mode.
		llReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sysBackFlag = false;
				llReply.setVisibility(View.GONE);
				demonStratio.setVisibility(View.VISIBLE);
				// buttonFlag：0参加；1不参加；2回复
				buttonFlag = 2;
			}

		});
		btnMeetDetSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is closed and the matching bar restored before the content check, so
				// an empty submission also closes it and leaves the typed text for the next
				// opening.
				sysBackFlag = true;

				// Ended and cancelled meetings have no join bar, so they return to the reply bar.
				if (OpLabel.equals("EndMeet") || OpLabel.equals("CancelMeet")) {
					llReply.setVisibility(View.VISIBLE);
					demonStratio.setVisibility(View.GONE);
				} else {
					llButton.setVisibility(View.VISIBLE);
					demonStratio.setVisibility(View.GONE);
				}

				if (atMeetDetReason.getText().toString().isEmpty()
						|| atMeetDetReason.getText().toString()
								.equals(""))

				{
					Toast.makeText(getApplicationContext(), "内容不可以为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 根据点击的不同按钮来传递给网络
					// buttonFlag：0参加；1不参加；2回复
					switch (buttonFlag) {
					case 1:
						// Declining again is rejected locally; from "0" or "1" the request carries
						// the typed text as content.
						if (currentUserSta.equals("2")) {
							Toast.makeText(getApplicationContext(), "您已是不参加状态！",
									Toast.LENGTH_SHORT).show();
						} else {
							params = new RequestParams();
							params.add("meeting_id", id);
							params.add("token", token);
							params.add("is_join", "2");
							params.add("user_id", user_id);
							params.add("content", atMeetDetReason.getText()
									.toString());
							uploadDataNoJoin();
						}
						break;
					case 2:
						// A reply typed in the panel here is sent with no addressee.
						other_id = "0";
						params = new RequestParams();
						params.add("meeting_id", id);
						params.add("token", token);
						params.add("is_join", "0");
						params.add("user_id", user_id);
						params.add("other_id", other_id);
						params.add("content", atMeetDetReason.getText()
								.toString());
						uploadDataRevert();
						break;
					// Reached when buttonFlag is 0 or any value other than 1 and 2; sends a reply
					// with the current other_id.
					default:
						params = new RequestParams();
						params.add("meeting_id", id);
						params.add("token", token);
						params.add("is_join", "0");
						params.add("user_id", user_id);
						params.add("other_id", other_id);
						params.add("content", atMeetDetReason.getText()
								.toString());
						uploadDataRevert();
						break;
					}
				}
			}
		});
	}

	/**
	 * Back with the panel open (sysBackFlag false) closes it and is consumed by returning true.
	 * OnStartMeet and DoingMeet get the join bar back; EndMeet, CancelMeet or status "4" get the
	 * reply bar. Repeated key events, every other key and any other label fall through to the
	 * default handling.
	 */
	@Override
	// 截短系统返回键，指向手动返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// 捕捉返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& !sysBackFlag) {
			sysBackFlag = true;
			demonStratio.setVisibility(View.GONE);

			if (OpLabel.equals("OnStartMeet")
					|| OpLabel.equals("DoingMeet")) {
				llReply.setVisibility(View.GONE);
				llButton.setVisibility(View.VISIBLE);
				return flag;
			}
			if (OpLabel.equals("EndMeet")
					|| OpLabel.equals("CancelMeet") || meetingStatus.equals("4")) {
				llReply.setVisibility(View.VISIBLE);
				llButton.setVisibility(View.GONE);
				return flag;
			}
		}
		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with registerReceiver in init.
		unregisterReceiver(netRecriver);
	}

	/**
	 * 参加会议后数据提交
	 * */
	protected void uploadDataJoin() {
		// Sends is_join 1 with the params built by the join button; on "ok" the user moves from no
		// response or declined into attending.
		httpClient.get(Constants.URL + "meeting/add_meeting_answer", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								// Any status other than "0" is treated as declined here, since the
								// join button already blocks "1". Example: 3 attending, 1
								// declined, 2 silent; a silent user joining gives 4, 1, 1.
								if (currentUserSta.equals("0")) {
									// 之前未响应
									is_join++;
									notresponse--;
								} else {
									// 之前为不参加，修改本人状态即可
									no_join--;
									is_join++;
								}

								// 当前状态修改
								currentUserSta = "1";
								// 更新参与人状态
								Message message = new Message();
								// Refreshes only the counts; joining adds no entry to the reply
								// list.
								message.what = 47841;
								handler.sendMessage(message);
							} else if (response.getString("status").equals(
									"tokenerror")) {
								// A tokenerror status restarts the app through SelfStart instead
								// of retrying.
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								new SelfStart(getApplicationContext())
										.StartApp();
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
						// Network or HTTP failures only show a toast; counters and currentUserSta
						// stay unchanged.
						Toast.makeText(MeetingDetailsActivity.this, "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 不参加会议后数据提交
	 * */
	protected void uploadDataNoJoin() {
		// Same endpoint as joining, with is_join 2 and the reason as content; a decline also
		// counts as a reply.
		httpClient.get(Constants.URL + "meeting/add_meeting_answer", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								// Mirror of the join update: from "0" one person moves from
								// notresponse to no_join, otherwise from is_join to no_join.
								if (currentUserSta.equals("0")) {
									// 之前未响应
									no_join++;
									notresponse--;
								} else {
									// 之前为参加，修改本人状态即可
									is_join--;
									no_join++;
								}

								// 当前状态修改
								currentUserSta = "2";
								// 回复数 +1
								answerNum++;

								// The local entry is built from the current user's member record
								// at userNum, the stored ImageUrl and the current time; the server
								// response is not used for it.
								people = mDetailsPeoples.get(userNum);
								answer = new MeetingDetailsAnswer();
								answer.setImage(OperateInfo.getInfo(
										getApplicationContext()).get(
										"ImageUrl"));
								// 不参加的回复，other_id为0
								answer.setOther_id("0");
								answer.setContent(atMeetDetReason.getText()
										.toString());
								answer.setCreate_time(TimeFormat
										.getCurrentDatingNew());
								answer.setMeeting_id(people.getMeeting_id());
								answer.setMeeting_user_name(people
										.getUser_name());
								answer.setMeeting_user_other(null);
								answer.setUser_id(people.getUser_id());
								answer.setGender(people.getGender());

								// 构建聊天记录列表的数据
								answersNew = new LinkedList<MeetingDetailsAnswer>();
								answersNew.add(answer);
								answersNew.get(0).setContent(
										atMeetDetReason.getText().toString());

								// Cleared only after the text was copied into the answer; clearing
								// earlier would store empty content.
								atMeetDetReason.clearFocus();
								atMeetDetReason.setText("");

								// Only the new entry is passed to a fresh adapter, together with
								// the list's current child count.
								meetingdetAdapter = new MeetingDetailsOnStartBaseAdapter(
										llReply, demonStratio, llButton,
										answersNew, getApplicationContext());
								mListView.setAdapter(meetingdetAdapter,
										mListView.getChildCount());
								// 更新参与人状态
								Message message = new Message();
								message.what = 47841;
								handler.sendMessage(message);
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								new SelfStart(getApplicationContext())
										.StartApp();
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
						Toast.makeText(MeetingDetailsActivity.this, "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 回复数据提交
	 * */
	protected void uploadDataRevert() {
		// Plain reply with is_join 0: attendance counters are untouched and only answerNum rises.
		httpClient.get(Constants.URL + "meeting/add_meeting_answer", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {

								// 回复数 +1
								answerNum++;

								people = mDetailsPeoples.get(userNum);
								answer = new MeetingDetailsAnswer();
								answer.setImage(OperateInfo.getInfo(
										getApplicationContext()).get(
										"ImageUrl"));
								answer.setContent(atMeetDetReason.getText()
										.toString());
								answer.setCreate_time(TimeFormat
										.getCurrentDatingNew());
								answer.setMeeting_id(people.getMeeting_id());
								answer.setMeeting_user_name(people
										.getUser_name());
								answer.setUser_id(people.getUser_id());
								answer.setGender(people.getGender());
								// other_id "0" marks a general reply with no addressee name;
								// otherwise the static other_name is attached.
								if (other_id.equals("0")) {
									answer.setMeeting_user_other(null);
									answer.setOther_id("0");
								} else {
									answer.setOther_id(other_id);
									answer.setMeeting_user_other(other_name);
								}

								// 构建聊天记录列表的数据
								answersNew = new LinkedList<MeetingDetailsAnswer>();
								answersNew.add(answer);
								atMeetDetReason.clearFocus();
								atMeetDetReason.setText("");

								Message message = new Message();
								message.what = 47841;
								handler.sendMessage(message);

								meetingdetAdapter = new MeetingDetailsOnStartBaseAdapter(
										llReply, demonStratio, llButton,
										answersNew, getApplicationContext());
								mListView.setAdapter(meetingdetAdapter,
										mListView.getChildCount());
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								new SelfStart(getApplicationContext())
										.StartApp();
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
						Toast.makeText(MeetingDetailsActivity.this, "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 提交会议 各项数据
	 * */
	protected void SubmitData() {
		// Sends the params built by the submit icon to meeting/update_meeting. On "ok" a calendar
		// event is created from the on-screen texts with time and flag and the screen closes;
		// "meetingok" only shows the server message.
		httpClient.get(Constants.URL + "meeting/update_meeting", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								new CreateCalendarEvent(
										MeetingDetailsActivity.this,
										etMeetDetTopic.getText().toString(),
										etMeetDetContent.getText().toString(),
										tvMeetDetStartTime.getText().toString(),
										tvMeetDetEndTime.getText().toString(),
										time, flag).setCalendarEvent();
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								MeetingDetailsActivity.this.finish();
							} else if (response.getString("status").equals(
									"meetingok")) {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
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

	/**
	 * Dispatches on the three request codes started in onCreate; in each case a result other than
	 * RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 521774:
			switch (resultCode) {
			// 返回数据
			case RESULT_OK:
				// The scanned text is sent as meeting_id instead of this screen's id, so the
				// sign-in targets whatever meeting the code holds.
				String result = data.getStringExtra("result");
				params = new RequestParams();
				params.add("user_id", user_id);
				params.add("meeting_id", result);
				params.add("token", OperateInfo.getInfo(
						getApplicationContext()).get("token"));
				singInData();
				break;
			}
			break;
		case 47211:
			switch (resultCode) {
			case RESULT_OK:
				// 获取用户选择的提醒方式
				String remind_time = data.getStringExtra("提醒");
				String timeType;
				// Each preset sets time to its minutes and flag to its index "0" to "7", then
				// judgeTime checks it against the start time and may reset it. Example: "提前10分钟"
				// gives time 10 and flag "4".
				if (remind_time.equals("不提醒")) {
					timeType = "不提醒";
					time = 0;
					flag = "0";
					judgeTime(timeType);
				} else if (remind_time.equals("提前1分钟")) {
					timeType = "提前1分钟";
					time = 1;
					flag = "1";
					judgeTime(timeType);
				} else if (remind_time.equals("提前3分钟")) {
					timeType = "提前3分钟";
					time = 3;
					flag = "2";
					judgeTime(timeType);
				} else if (remind_time.equals("提前5分钟")) {
					timeType = "提前5分钟";
					time = 5;
					flag = "3";
					judgeTime(timeType);
				}else if (remind_time.equals("提前10分钟")) {
					timeType = "提前10分钟";
					time = 10;
					flag = "4";
					judgeTime(timeType);
				}else if (remind_time.equals("提前15分钟")) {
					timeType = "提前15分钟";
					time = 15;
					flag = "5";
					judgeTime(timeType);
				}else if (remind_time.equals("提前30分钟")) {
					timeType = "提前30分钟";
					time = 30;
					flag = "6";
					judgeTime(timeType);
				}else if (remind_time.equals("提前60分钟")) {
					timeType = "提前60分钟";
					time = 60;
					flag = "7";
					judgeTime(timeType);
				} else if (remind_time.equals("")) {
					Toast.makeText(getApplicationContext(), "自定义时间设置有误",
							Toast.LENGTH_SHORT).show();
					tvMeetDetRemind.setText("提醒: 不提醒");
					time = 0;
					flag = "0";
				} else {
					// Any other text is a custom reminder time: time becomes -1 and flag keeps the
					// text itself, which judgeData later parses as a date.
					tvMeetDetRemind.setText("提醒:" + remind_time);
					time = -1;
					flag = remind_time;
				}
				break;
			}
			break;
		case 56689:
			switch (resultCode) {
			case RESULT_OK:
				// 会议人员
				string_ids = data.getStringArrayExtra("string_ids");
				string_names = data.getStringArrayExtra("string_names");
				String names = null;
				StringBuffer Buffer = new StringBuffer();
				for (int i = 0; i < string_names.length; i++)

				{
					if (i < 2) {
						// 存储人员姓名
						Buffer.append(string_names[i] + "、");
					} else {
						break;
					}
				}
				// Example: [A, B, C] builds "A、B、", trims the last 、 to "A、B" and becomes
				// "A、B等3人"; [A, B] stays "A、B"; an empty array leaves names null.
				if (Buffer.length() == 0) {
					names = null;
				} else {
					names = Buffer.toString().substring(0,
							Buffer.length() - 1);
				}
				if (string_names.length > 2) {
					names = names + "等" + string_names.length + "人";
				}

				// 将数据发送出去
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("names", names);
				message.what = 1239;
				message.setData(bundle);
				handler.sendMessage(message);

				break;
			}
			break;
		}
	}

	/**
	 * 判断时间提醒是否可选
	 * */
	private void judgeTime(String timeType) {
		// Example: start 10:00, now 9:50, 15-minute preset: the gap is 600000 ms, below 900000, so
		// the choice is refused and reset to no reminder.
		Long StartTime = TimeFormat.getStringToDate(tvMeetDetStartTime
				.getText().toString());

		Long NowTime = Calendar.getInstance().getTime().getTime();
		// time is cast to long before multiplying; a gap exactly equal to the lead time is
		// accepted.
		if ((StartTime - NowTime) >= (long) time * 60 * 1000) {// 开始时间与现在之差不小于提醒时间
			tvMeetDetRemind.setText("提醒: " + timeType);
		} else {
			Toast.makeText(getApplicationContext(), "时间设置有误",
					Toast.LENGTH_SHORT).show();
			tvMeetDetRemind.setText("提醒: 不提醒");
			time = 0;
			flag = "0";
		}
	}

	/**
	 * 提交扫描内容到服务器
	 * */
	private void singInData() {
		// Posts the scanned meeting id to meeting/join_meeting; on "ok" the server message is
		// shown and this screen closes.
		httpClient.get(Constants.URL + "meeting/join_meeting", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								MeetingDetailsActivity.this.finish();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								// 重新启动程序
								new SelfStart(getApplicationContext())
										.StartApp();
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
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 判断用户输入是否合理
	 * */
	protected boolean judgeData() {
		// Returns false and sets log_message on the first failing rule: the outer condition
		// decides whether any rule fails, and the inner chain picks the message. Custom reminders
		// (time -1) also compare the start and current time against flag parsed as a date.
		boolean isValid = true;
		// 判断各项数据是否合理
		if (time == -1) {
			// 当前不是下拉框的选择，自定义，应进行强制自定义时间规则
			if (etMeetDetTopic.getText().toString().isEmpty()
					|| etMeetDetContent.getText().toString().isEmpty()
					|| etMeetDetAddr.getText().toString().isEmpty()
					|| tvMeetDetRemind.getText().toString().isEmpty()
					|| (TimeFormat.getStringToDate(tvMeetDetStartTime
							.getText().toString()) <= new Date().getTime())
					|| (TimeFormat.getStringToDate(tvMeetDetStartTime
							.getText().toString()) <= TimeFormat
							.getStringToDate(flag))
					|| (TimeFormat.getStringToDate(tvMeetDetEndTime.getText()
							.toString()) <= TimeFormat
							.getStringToDate(tvMeetDetStartTime.getText()
									.toString()))
					|| (TimeFormat.getStringToDate(flag) <= new Date()
							.getTime())) {
				if (etMeetDetTopic.getText().toString().isEmpty()) {
					log_message = "主题不能为空!";
					isValid = false;
				} else if (etMeetDetContent.getText().toString().isEmpty()) {
					log_message = "会议内容不能为空!";
					isValid = false;
				} else if (etMeetDetAddr.getText().toString().isEmpty()) {
					log_message = "会议地址不能为空!";
					isValid = false;
				} else if (tvMeetDetRemind.getText().toString().isEmpty()) {
					log_message = "会议的提醒时间不能为空!";
					isValid = false;
				} else if (TimeFormat.getStringToDate(tvMeetDetStartTime
						.getText().toString()) <= new Date().getTime()) {
					log_message = "会议的开始时间大于当前时间!";
					isValid = false;
				} else if (TimeFormat.getStringToDate(tvMeetDetEndTime
						.getText().toString()) <= TimeFormat
						.getStringToDate(tvMeetDetStartTime.getText()
								.toString())) {
					log_message = "会议的结束时间早于会议的开始时间!";
					isValid = false;
				} else if (TimeFormat.getStringToDate(tvMeetDetStartTime
						.getText().toString()) <= TimeFormat
						.getStringToDate(flag)) {
					log_message = "会议提醒时间要小于会议的开始时间!";
					isValid = false;
				} else if (TimeFormat.getStringToDate(flag) <= new Date()
						.getTime()) {
					log_message = "会议提醒时间要大于当前时间!";
					isValid = false;
				} else {
					log_message = "请查看您填写的信息!";
					isValid = false;
				}
			}
		} else {
			// 当前是下拉框的选择，应进行通用时间规则
			if (etMeetDetTopic.getText().toString().isEmpty()
					|| etMeetDetContent.getText().toString().isEmpty()
					|| etMeetDetAddr.getText().toString().isEmpty()
					|| tvMeetDetRemind.getText().toString().isEmpty()
					|| (TimeFormat.getStringToDate(tvMeetDetStartTime
							.getText().toString()) <= new Date().getTime())
					|| ((TimeFormat.getStringToDate(tvMeetDetStartTime
							.getText().toString()) - new Date().getTime()) < (long) time * 60 * 1000)) {
				// Example with a preset: time 15 and a start 30 minutes ahead pass; a start 10
				// minutes ahead fails with the gap message.
				if (etMeetDetTopic.getText().toString().isEmpty()) {
					log_message = "主题不能为空!";
					isValid = false;
				} else if (etMeetDetContent.getText().toString().isEmpty()) {
					log_message = "会议内容不能为空!";
					isValid = false;
				} else if (etMeetDetAddr.getText().toString().isEmpty()) {
					log_message = "会议地址不能为空!";
					isValid = false;
				} else if (tvMeetDetRemind.getText().toString().isEmpty()) {
					log_message = "会议的提醒时间不能为空!";
					isValid = false;
				} else if (TimeFormat.getStringToDate(tvMeetDetStartTime
						.getText().toString()) <= new Date().getTime()) {
					log_message = "会议的开始时间不能晚于当前时间!";
					isValid = false;
				} else if ((TimeFormat.getStringToDate(tvMeetDetStartTime
						.getText().toString()) - new Date().getTime()) < (long) time * 60 * 1000) {
					log_message = "会议开始时间与现在时间的差要大于提醒时间!";
					isValid = false;
				} else {
					log_message = "请查看您填写的信息!";
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * 初始化
	 * */
	private void init() {
		// 注册网络监听广播
		netRecriver = new NetBroadcastRecriver(this);
		// Listens for connectivity changes; onDestroy unregisters this receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);

		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("会议详情");
		etMeetDetTopic = (EditText) findViewById(R.id.etMeetDetTopic);
		etMeetDetContent = (EditText) findViewById(R.id.etMeetDetContent);
		tvMeetDetMuster = (TextView) findViewById(R.id.tvMeetDetMuster);
		tvMeetDetJoin = (TextView) findViewById(R.id.tvMeetDetJoin);
		etMeetDetAddr = (EditText) findViewById(R.id.etMeetDetAddr);
		tvMeetDetEndTime = (TextView) findViewById(R.id.tvMeetDetEndTime);
		tvMeetDetStartTime = (TextView) findViewById(R.id.tvMeetDetStartTime);
		// 是否开启会议重要通知
		tvMeetDetImport = (TextView) findViewById(R.id.tvMeetDetImport);
		tvMeetDetRemind = (TextView) findViewById(R.id.tvMeetDetRemind);
		receive_switch_MeetDet = (Switch) findViewById(R.id.receive_switch_MeetDet);
		tvMeetDetInfo = (TextView) findViewById(R.id.tvMeetDetInfo);
		tvMeetDetReply = (TextView) findViewById(R.id.tvMeetDetReply);

		ivMeetDetSubmit = (ImageView) findViewById(R.id.ivMeetDetSubmit);
		ivMeetDetSao = (ImageView) findViewById(R.id.ivMeetDetSao);

		atMeetDetReason = (EditText) findViewById(R.id.atMeetDetReason);
		btnMeetDetSend = (Button) findViewById(R.id.btnMeetDetSend);

		llMeetDetJoin = (LinearLayout) findViewById(R.id.llMeetDetJoin);
		llMeetDetNoJoin = (LinearLayout) findViewById(R.id.llMeetDetNoJoin);
		llMeetDetReply = (LinearLayout) findViewById(R.id.llMeetDetReply);

		llReply = (LinearLayout) findViewById(R.id.llReply);
		demonStratio = (LinearLayout) findViewById(R.id.demonStratio);
		llButton = (LinearLayout) findViewById(R.id.llButton);

		// Cached for the answer requests; the submit and scan paths read OperateInfo again.
		token = OperateInfo.getInfo(getApplicationContext()).get(
				"token");
		user_id = OperateInfo.getInfo(getApplicationContext()).get(
				"user_id");

		// Empty containers that getData appends to. getData is called once, from init, so counters
		// and lists begin from this state.
		meetingDetails = new MeetingDetails();
		mDetailsPeoples = new LinkedList<MeetingDetailsPeople>();
		answers = new LinkedList<MeetingDetailsAnswer>();

		// 判断当前是那个页面传递过来的数据
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		OpLabel = intent.getStringExtra("OpLabel");
		// OnStartMeet locks editing only when the intent's user_id differs from the logged-in
		// user; the matching user keeps the editable form and the submit icon.
		if (OpLabel.equals("OnStartMeet")) {
			// 其它人进来 只可以选择参加 不参加 回复
			if (!intent.getStringExtra("user_id").equals(user_id)) {
				etMeetDetTopic.setKeyListener(null);
				etMeetDetContent.setKeyListener(null);
				etMeetDetAddr.setKeyListener(null);
				tvMeetDetRemind.setEnabled(false);
				tvMeetDetEndTime.setEnabled(false);
				tvMeetDetStartTime.setEnabled(false);
				tvMeetDetJoin.setEnabled(false);
				receive_switch_MeetDet.setClickable(false);
				ivMeetDetSubmit.setVisibility(View.GONE);
				JpushApplication.meetingCircle = 0;
			}
		}
		// 会议进行中 提交按钮不显示 只可以选择参加 不参加 回复
		if (OpLabel.equals("DoingMeet")) {
			etMeetDetTopic.setKeyListener(null);
			etMeetDetContent.setKeyListener(null);
			etMeetDetAddr.setKeyListener(null);
			tvMeetDetRemind.setEnabled(false);
			tvMeetDetEndTime.setEnabled(false);
			tvMeetDetStartTime.setEnabled(false);
			tvMeetDetJoin.setEnabled(false);
			receive_switch_MeetDet.setClickable(false);
			ivMeetDetSubmit.setVisibility(View.GONE);
		}
		// 会议已经结束或取消
		if (OpLabel.equals("EndMeet") || OpLabel.equals("CancelMeet")) {
			etMeetDetTopic.setKeyListener(null);
			etMeetDetContent.setKeyListener(null);
			etMeetDetAddr.setKeyListener(null);
			tvMeetDetRemind.setEnabled(false);
			tvMeetDetEndTime.setEnabled(false);
			tvMeetDetStartTime.setEnabled(false);
			tvMeetDetJoin.setEnabled(false);
			receive_switch_MeetDet.setClickable(false);
			ivMeetDetSubmit.setVisibility(View.GONE);

			// 详情显示回复 不能参加、不参加
			llButton.setVisibility(View.GONE);
			llReply.setVisibility(View.VISIBLE);
			// 结束会议则隐藏二维码签到按钮
			ivMeetDetSao.setVisibility(View.GONE);
			JpushApplication.meeting_cancelCircle = 0;
		}

		// getData reads this shared params instance, so id and token must be set before the call.
		// mListView is assigned after getData starts; the request is asynchronous, so its success
		// callback runs afterwards.
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("id", id);
		params.add("token", token);

		// 获取数据
		getData();

		// 初始化控件
		mListView = (LinearLayoutForListView) findViewById(R.id.chatLinerLayout);
	}

	/**
	 * 获取数据
	 * */
	private void getData() {
		// Loads the meeting, its members and its replies from one response under rows, then posts
		// code 5247 with the participant summary. A loading dialog is shown from onStart to
		// onFinish.
		httpClient.get(Constants.URL + "meeting/get_meeting_detail", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								MeetingDetailsActivity.this, R.string.loading);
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
								String names = null;
								// An empty meeting object only shows the server message; members
								// and replies are still parsed.
								if (response.getJSONObject("rows")
										.getJSONObject("meeting").length() == 0) {
									Toast.makeText(MeetingDetailsActivity.this,
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONObject jsonObject = response
											.getJSONObject("rows").getJSONObject(
													"meeting");
									meetingDetails.setId(jsonObject.getString("id"));
									meetingDetails.setUser_id(jsonObject
											.getString("user_id"));
									meetingDetails.setCreate_time(jsonObject
											.getString("create_time"));
									meetingDetails.setTheme(jsonObject
											.getString("theme"));
									meetingDetails.setAddress(jsonObject
											.getString("address"));
									meetingDetails.setStart(jsonObject
											.getString("start"));
									meetingDetails.setEnd(jsonObject
											.getString("end"));
									meetingDetails.setIs_important(jsonObject
											.getString("is_important"));
									// Any value other than "0" counts as important.
									if (jsonObject.getString("is_important")
											.equals("0")) {
										is_Important = false;
									} else {
										is_Important = true;
									}
									meetingDetails.setNotice(jsonObject
											.getString("notice"));
									// The server notice is turned into a label by
									// CorrespondingTransverter, and time and flag are then derived
									// from that label rather than from the raw value.
									notice = CorrespondingTransverter.numTransverterStr(jsonObject
											.getString("notice"));
									time = CorrespondingTransverter.strTransverterNum(notice);
									flag = CorrespondingTransverter.transverter(notice);
									meetingDetails.setRemark(jsonObject
											.getString("remark"));
									meetingDetails.setStatus(jsonObject.getString("status"));
									// meetingStatus is also read by onKeyDown. Status "4" is
									// applied after the OpLabel rules in init, so such a meeting
									// is locked whatever OpLabel said.
									meetingStatus = jsonObject.getString("status");
									// 状态为4时与会议结束相同的限制
									if (meetingStatus.equals("4")) {
										etMeetDetTopic
												.setKeyListener(null);
										etMeetDetContent.setKeyListener(null);
										etMeetDetAddr
												.setKeyListener(null);
										tvMeetDetRemind.setEnabled(false);
										tvMeetDetEndTime.setEnabled(false);
										tvMeetDetStartTime.setEnabled(false);
										tvMeetDetJoin.setEnabled(false);
										receive_switch_MeetDet
												.setClickable(false);
										ivMeetDetSubmit.setVisibility(View.GONE);

										// 详情显示回复 不能参加、不参加
										llButton.setVisibility(View.GONE);
										llReply.setVisibility(View.VISIBLE);
										// 隐藏二维码签到按钮
										ivMeetDetSao
												.setVisibility(View.GONE);
									}
									meetingDetails.setCompany_id(jsonObject
											.getString("company_id"));
									meetingDetails.setUser_name(jsonObject
											.getString("user_name"));
								}

								// Members: is_join "1" counts as attending, "0" as no response and
								// anything else as declined; the current user's value and index
								// are kept in currentUserSta and userNum.
								if (response.getJSONObject("rows")
										.getJSONArray("meeting_member")
										.length() != 0) {
									JSONArray jsonArray = response.getJSONObject("rows").getJSONArray("meeting_member");
									// 用来储存参与人的name
									StringBuffer Buffer = new StringBuffer();
									for (int i = 0; i < jsonArray.length(); i++) {
										MeetingDetailsPeople meetingDetailsPeople = new MeetingDetailsPeople();
										meetingDetailsPeople.setId(jsonArray.optJSONObject(i).getString("id"));
										meetingDetailsPeople.setIs_join(jsonArray.optJSONObject(i).getString("is_join"));
										if (jsonArray.optJSONObject(i).getString("is_join").equals("1")) {
											is_join++;
										} else if (jsonArray.optJSONObject(i).getString("is_join").equals("0")) {
											notresponse++;
										} else {
											no_join++;
										}
										meetingDetailsPeople.setMeeting_id(jsonArray.optJSONObject(i).getString("meeting_id"));
										meetingDetailsPeople.setReason(jsonArray.optJSONObject(i).getString("reason"));
										meetingDetailsPeople.setSign_time(jsonArray.optJSONObject(i).getString("sign_time"));
										meetingDetailsPeople.setGender(jsonArray.optJSONObject(i).getString("gender"));
										meetingDetailsPeople.setUser_id(jsonArray.optJSONObject(i).getString("user_id"));
										if (user_id.equals(jsonArray.optJSONObject(i).getString("user_id"))) {
											currentUserSta = jsonArray.optJSONObject(i).getString("is_join");
											// 方便后续进行更新操作的变量
											userNum = i;
										}
										meetingDetailsPeople.setUser_name(jsonArray.optJSONObject(i).getString("user_name"));
										// 只显示两个参会人的姓名， 存储人员姓名
										if (i < 2) {
											Buffer.append(jsonArray.optJSONObject(
															i).getString("user_name")
															+ "、");
										}
										mDetailsPeoples.add(meetingDetailsPeople);
									}

									// Drops the trailing 、. Example: members A, B, C give
									// "A、B等3人"; exactly two give "A、B等2人"; one gives "A".
									names = Buffer.toString().substring(0, Buffer.length() - 1);
									if (jsonArray.length() >= 2) {
										names = names + "等"
												+ jsonArray.length() + "人";
									}
								}

								// answerNum comes from the array length; the whole list goes into
								// one adapter.
								if (response.getJSONObject("rows").getJSONArray("meeting_answer").length() != 0) {
									JSONArray jsonArray = response
											.getJSONObject("rows")
											.getJSONArray("meeting_answer");
									answerNum = jsonArray.length();
									for (int i = 0; i < jsonArray.length(); i++) {
										MeetingDetailsAnswer answer = new MeetingDetailsAnswer();
										answer.setId(jsonArray.optJSONObject(i)
												.getString("id"));
										answer.setContent(jsonArray
												.optJSONObject(i).getString(
														"content"));
										answer.setCreate_time(jsonArray
												.optJSONObject(i).getString(
														"create_time"));
										answer.setUser_id(jsonArray
												.optJSONObject(i).getString(
														"user_id"));
										answer.setOther_id(jsonArray
												.optJSONObject(i).getString(
														"other_id"));
										answer.setMeeting_id(jsonArray
												.optJSONObject(i).getString(
														"meeting_id"));
										answer.setMeeting_user_name(jsonArray
												.optJSONObject(i).getString(
														"user_name"));
										answer.setMeeting_user_other(jsonArray
												.optJSONObject(i).getString(
														"other_name"));
										answer.setImage(jsonArray
												.optJSONObject(i).getString(
														"image"));
										answer.setGender(jsonArray
												.optJSONObject(i).getString(
														"gender"));
										answers.add(answer);
									}

									meetingdetAdapter = new MeetingDetailsOnStartBaseAdapter(
											llReply, demonStratio, llButton,
											answers,
											getApplicationContext());
									mListView
											.setAdapter(
													meetingdetAdapter,
													mListView
															.getChildCount());
								}

								// string_id has room for everyone, and the other members fill its
								// first slots in order. If the current user is listed, one slot
								// stays null and the copy below moves the rest into string_id_new,
								// which is one shorter. Example: [me, u2, u3] gives [u2, u3, null]
								// and then [u2, u3].
								String[] string_id = new String[mDetailsPeoples
										.size()];

								String[] string_id_new = new String[Math.max(mDetailsPeoples
										.size() - 1, 0)];
								int k = 0;

								Boolean isSelf = false;

								for (int i = 0; i < mDetailsPeoples.size(); i++) {
									if (mDetailsPeoples.get(i).getUser_id()
											.equals(user_id)) {
										isSelf = true;

									} else {
										string_id[k] = mDetailsPeoples.get(i)
												.getUser_id();
										k++;
									}

								}

								// A current user missing from the member list closes the screen
								// with a removed message; the handler message below is still
								// posted.
								if (isSelf == true) {
									int l = 0;
									for (int j = 0; j < string_id.length; j++) {
										if (string_id[j] != null) {
											string_id_new[l] = string_id[j];
											l++;
										}
									}
									string_ids = string_id_new;
								} else {
									MeetingDetailsActivity.this.finish();
									Toast.makeText(getApplicationContext(), "您已经被移除此会议！",
											Toast.LENGTH_SHORT).show();
								}

								// 将数据发送出去
								Message message = new Message();
								Bundle bundle = new Bundle();
								// names stays null when there are no members.
								bundle.putString("member", names);
								message.setData(bundle);
								message.what = 5247;
								handler.sendMessage(message);
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								// 重新启动程序
								new SelfStart(getApplicationContext())
										.StartApp();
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
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
