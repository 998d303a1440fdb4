/*
 * Settings screen that restores and edits the sound and vibration switches and the start-of-work
 * and end-of-work reminders, all stored through OperateInfo. init reads the stored values into the
 * toggles and labels first, and only then does onCreate attach the listeners, so restoring the
 * saved state never fires the change callbacks. Tapping a reminder row opens one of two dialogs.
 * When type_kq is "2" it is a free time picker; otherwise it is a list of fixed offsets plus a
 * custom time. Every path ends by scheduling a daily wake-up alarm with AlarmManager, or by
 * cancelling it for 不提醒: start reminders go to AlarmReceiver and end reminders to
 * AlarmOffReceiver. A connectivity receiver is registered for the activity's whole life and
 * released in onDestroy.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.AlarmOffReceiver;
import cn.talletec.attendance.view.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 设置页面
 * */
public class MoreSetActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	// 开关声音，震动
	private ToggleButton voice, shake;
	// 设置上班提醒，下班提醒
	private TextView tvStartWork, tvEndWork;
	/**
	 * Row whose click opens MoreSetSendActivity.
	 */
	private RelativeLayout sendset;
	private RelativeLayout startwork, endwork;
	// 返回
	private RelativeLayout set_back_btn;
	// 上班提醒的选项序号
	private int ontime_iconId;
	// 下班提醒的选项序号
	private int offtime_iconId;
	// 网络广播接受者
	private NetBroadcastRecriver netRecriver;

	/**
	 * Start-reminder labels; the position is what gets stored as ontime_iconId, so the order must
	 * match dialog_start's switch: 1 to 6 give offsets of 1, 5, 10, 20, 30 and 60 minutes, 0
	 * cancels the reminder, and 7 opens a custom time picker.
	 */
	final String[] items = { "不提醒", "提前1分钟", "提前5分钟", "提前10分钟", "提前20分钟",
			"提前半小时", "提前1小时", "自定义" };
	/**
	 * End-reminder labels with the same positions as items; offsets 1 to 6 are handed to
	 * sendOffAlarm, which adds them after off_start, so the order must match dialog_end's switch.
	 */
	final String[] offitems = { "不提醒", "延后1分钟", "延后5分钟", "延后10分钟", "延后20分钟",
			"延后半小时", "延后1小时", "自定义" };
	/**
	 * Undoes both registrations made during creation: removes the activity from ActivityStack and
	 * unregisters the receiver registered in init. Unregistering a receiver that was never
	 * registered throws IllegalArgumentException, so this relies on init having completed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置页面无标题
		new SetScreenOrient(this).setVerticalScreen();// 设置屏幕垂直
		ActivityStack.addActivity(this);
		setContentView(R.layout.set);
		// Must run before the listener calls below because it assigns the view fields they use. It
		// also sets the toggles' checked state while no listener is attached, so opening the
		// screen plays no sound and starts no vibration.
		init();
		// 设置监听
		voice.setOnCheckedChangeListener(this);
		shake.setOnCheckedChangeListener(this);
		sendset.setOnClickListener(this);
		set_back_btn.setOnClickListener(this);
		startwork.setOnClickListener(this);
		endwork.setOnClickListener(this);
	}
	/**初始化控件和网络广播*/
	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the activity and paired with the unregisterReceiver call in onDestroy.
		registerReceiver(netRecriver, filter);
		voice = (ToggleButton) findViewById(R.id.voice);
		// Only the exact string "1" shows the toggle as on; onCheckedChanged writes "1" or "2",
		// and any other stored value also shows off. Assumes the key is present.
		if (OperateInfo.getInfo(getApplicationContext()).get("soundStatus").equals("1")) {
			voice.setChecked(true);
		} else {
			voice.setChecked(false);
		}
		shake = (ToggleButton) findViewById(R.id.shake);
		if (OperateInfo.getInfo(getApplicationContext()).get("shakeStatus").equals("1")) {
			shake.setChecked(true);
		} else {
			shake.setChecked(false);
		}
		sendset = (RelativeLayout) findViewById(R.id.sendset);
		set_back_btn = (RelativeLayout) findViewById(R.id.set_back_btn);
		startwork = (RelativeLayout) findViewById(R.id.startwork);
		endwork = (RelativeLayout) findViewById(R.id.endwork);
		// 上班打卡提醒
		tvStartWork = (TextView) findViewById(R.id.tvStartWork);
		// 读取保存的上班提醒选项
		ontime_iconId = Integer.parseInt(OperateInfo.getInfo(getApplicationContext())
				.get("ontime_iconId"));
		// The index parsed just above must be a numeric string in 0–7 because it indexes items.
		// When type_kq is "2", the label shows the absolute time saved as on_time1 by onClick's
		// picker. Otherwise index 7 shows the custom time on_time, and any other index shows its
		// list label.
		if (OperateInfo.getInfo(getApplicationContext()).get("type_kq").equals("2")) {
			tvStartWork.setText(OperateInfo.getInfo(getApplicationContext())
					.get("on_time1"));  //获得上班提醒时间
		} else {
			if (ontime_iconId == 7) {
				tvStartWork.setText(OperateInfo.getInfo(getApplicationContext())
						.get("on_time"));
			}else{
				tvStartWork.setText(items[ontime_iconId]);
			}
		}

		// 下班打卡提醒
		tvEndWork = (TextView) findViewById(R.id.tvEndWork);
		// 读取保存的下班提醒选项
		offtime_iconId = Integer.parseInt(OperateInfo.getInfo(getApplicationContext())
				.get("offtime_iconId"));
		// Same choice for the end label: off_time1 when type_kq is "2", else off_time for index 7,
		// else the offitems label. offtime_iconId must lie in 0–7.
		if (OperateInfo.getInfo(getApplicationContext()).get("type_kq").equals("2")) {
			tvEndWork.setText(OperateInfo.getInfo(getApplicationContext())
					.get("off_time1"));//获取下班提醒时间
		} else {
			if (offtime_iconId == 7) {
				tvEndWork.setText(OperateInfo.getInfo(getApplicationContext())
						.get("off_time"));
			}else{
				tvEndWork.setText(offitems[offtime_iconId]);
			}
		}

	}
	
	/**声音和震动的开关监听*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reached only for user changes made after onCreate, because init sets the restored states
		// before this listener is attached.
		switch (buttonView.getId()) {
		case R.id.voice:                  //若声音的值改变
			if (isChecked) {            //若打开声音
				// The preview sound plays only when the switch is turned on; "1" means on and "2"
				// means off, matching the check in init.
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(),R.raw.checksound); //获取声音
				mp.start();                 //播放
				OperateInfo.setSoundStatus(getApplicationContext(), "1");  //设置为有声音状态
			} else {                  //若关闭声音
				OperateInfo.setSoundStatus(getApplicationContext(), "2");  //设置为无声音状态
			}
			break;
		case R.id.shake:                   //若震动的值改变
			if (isChecked) {          //若打开震动
				Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  //获取系统服务
				// Pattern {0, 1000} with repeat index -1 means start at once, vibrate for 1000 ms,
				// and play only once.
				myVibrator.vibrate(new long[] { 0, 1000 }, -1); //震动一秒钟
				OperateInfo.setShakeStatus(getApplicationContext(), "1");//设置为有震动状态
			} else {            //若关闭震动
				OperateInfo.setShakeStatus(getApplicationContext(), "2");//设置为无震动状态
			}
			break;

		}

	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back_btn: // 若点击了左上角返回键
			this.finish();   //结束该activity
			break;
		case R.id.startwork:   //点击了上班提醒
			// With type_kq "2" the user picks an absolute time of day instead of an offset; it is
			// saved as on_time1, separate from the on_time used by the list's custom entry.
			if (OperateInfo.getInfo(getApplicationContext()).get("type_kq")
					.equals("2")) {     //若考勤类型为2
				TimePicker timePicker = new TimePicker(MoreSetActivity.this); //设置时间选择器
				// In 24-hour mode getCurrentHour returns 0–23, which is used directly as
				// HOUR_OF_DAY below.
				timePicker.setIs24HourView(true); //设置24小时制
				AlertDialog.Builder timeDialog = new AlertDialog.Builder(
						MoreSetActivity.this);//设置窗口
				timeDialog.setTitle("设置上班打卡提醒");//设置窗口标题为 ：“设置上班打卡提醒”
				timeDialog.setView(timePicker);
				timeDialog.setPositiveButton("完成",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int hourOfDay = timePicker.getCurrentHour();
								int minute = timePicker.getCurrentMinute();
								// Only the minute is zero-padded: 9 h 5 min becomes "9:05" and 14
								// h 30 min becomes "14:30", so stored strings are 4 or 5
								// characters long.
								if (minute < 10) {
									tvStartWork.setText(hourOfDay + ":0"
											+ minute);
									OperateInfo.saveOnTime1(getApplicationContext(),
											hourOfDay + ":0" + minute);

								} else {
									tvStartWork.setText(hourOfDay + ":" + minute);
									OperateInfo.saveOnTime1(getApplicationContext(),
											hourOfDay + ":" + minute);

								}
								
								AlarmManager am;
								PendingIntent pi;
								am = (AlarmManager) getSystemService(ALARM_SERVICE);//获取服务
								Intent intent = new Intent(MoreSetActivity.this,AlarmReceiver.class);
								// Request code 0 and an Intent aimed at AlarmReceiver are
								// identical here, in the custom-time path and in sendAlarm. Each
								// call therefore yields an equal PendingIntent, and AlarmManager
								// replaces whichever start alarm was set before, so only one
								// exists at a time.
								pi = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
								// ELAPSED_REALTIME_WAKEUP counts on this since-boot clock, so the
								// wall-clock target is turned into a delay from now and added to
								// this value.
								long firstime = SystemClock.elapsedRealtime();//获取开机时间
								long systime = System.currentTimeMillis();//获取系统时间
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System.currentTimeMillis());
								// The time zone changes after the instant is loaded, so the set
								// calls below read hour and minute as GMT+8 wall time whatever the
								// device zone is.
								calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

								
								calendar.set(Calendar.MINUTE, minute);  //设置calendar中的分钟为提醒的时间
								calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);  //设置calendar中小时为提醒的时间
								// Seconds and milliseconds are zeroed so the alarm falls at the
								// start of the chosen minute.
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								
								long selectTime = calendar.getTimeInMillis();//获取提醒时间
								
								// If the chosen time is already past, the alarm moves to tomorrow.
								// At 08:00 a choice of 07:30 becomes 07:30 tomorrow. Choosing the
								// current minute also rolls over unless the current second is
								// exactly zero.
								if (systime > selectTime) {
									calendar.add(calendar.DAY_OF_MONTH, 1);//提醒时间已过则改为明天的该时间
									selectTime = calendar.getTimeInMillis();
								}
																		
								// Choosing 08:30 at 08:00 gives ltime 1,800,000 ms, so firstime
								// fires 30 minutes from now and then repeats every INTERVAL_DAY of
								// elapsed time.
								long ltime = selectTime - systime;
								firstime += ltime;
								am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP ,firstime,AlarmManager.INTERVAL_DAY,pi); //设置每天提醒
								
							}
						});
				// Stores the literal text "不提醒" as on_time1, which init shows back as the label
				// when type_kq is "2".
				timeDialog.setNegativeButton("不提醒",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tvStartWork.setText("不提醒");  //更改显示的文字为“不提醒”
								OperateInfo.saveOnTime1(getApplicationContext(),"不提醒");  //设置为无提醒
								sendAlarm(false, 0);
							}
						});
				timeDialog.show();//显示对话框

			} else {
				// Other attendance types use the offset list built by dialog_start.
				dialog_start();//显示上班提醒
			}
			break;
		case R.id.endwork:  //点击了下班提醒
			// Mirrors the start branch, but writes off_time1 and targets AlarmOffReceiver.
			if (OperateInfo.getInfo(getApplicationContext()).get("type_kq")
					.equals("2")) {      //若考勤类型为2
				TimePicker timePicker = new TimePicker(MoreSetActivity.this);  //设置时间选择器
				timePicker.setIs24HourView(true);   //设置24小时制
				AlertDialog.Builder timeDialog = new AlertDialog.Builder(   //设置窗口
						MoreSetActivity.this);  
				timeDialog.setTitle("设置下班打卡提醒");   //设置窗口标题为：“设置下班打卡提醒”
				timeDialog.setView(timePicker);
				timeDialog.setPositiveButton("完成",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int hourOfDay = timePicker.getCurrentHour();
								int minute = timePicker.getCurrentMinute();
								if (minute < 10) {
									tvEndWork.setText(hourOfDay + ":0" + minute);
									OperateInfo.saveOffTime1(getApplicationContext(),
											hourOfDay + ":0" + minute);

								} else {
									tvEndWork.setText(hourOfDay + ":" + minute);
									OperateInfo.saveOffTime1(getApplicationContext(),
											hourOfDay + ":" + minute);
								}
								AlarmManager amoff;
								PendingIntent penInt;
								amoff = (AlarmManager) getSystemService(ALARM_SERVICE);
								Intent intent = new Intent(MoreSetActivity.this,AlarmOffReceiver.class);
								// The target class differs from the start alarm's, so this
								// PendingIntent is not equal to the start one despite the shared
								// request code 0. Setting one alarm leaves the other in place.
								penInt = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
								long firstime = SystemClock.elapsedRealtime();
								long systime = System.currentTimeMillis();
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(System.currentTimeMillis());
								calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

								calendar.set(Calendar.MINUTE, minute);
								calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								long selectTime = calendar.getTimeInMillis();

								// Same roll-over rule: a time already past today moves to the same
								// time tomorrow.
								if(systime>selectTime)
								{
									calendar.add(calendar.DAY_OF_MONTH, 1);
									selectTime = calendar.getTimeInMillis();
								}
								//计算现在时间到设定时间的时间差
								long ltime = selectTime - systime;
								firstime += ltime;
								
								//进行闹铃注册
								amoff.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,AlarmManager.INTERVAL_DAY,penInt);
								
								
							}
						});
				timeDialog.setNegativeButton("不提醒",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tvEndWork.setText("不提醒");
								OperateInfo.saveOffTime1(getApplicationContext(), "不提醒");
								sendOffAlarm(false, 0);
							}
						});
				timeDialog.show();

			} else {
				dialog_end();
			}
			break;
		case R.id.sendset: //点击了发送设置
			// The Intent is built from the application context, but startActivity is still called
			// on this activity.
			Intent intent = new Intent(this.getApplication(),
					MoreSetSendActivity.class); //启动发送设置的activity
			startActivity(intent);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 提前时间
		switch (requestCode) {
		// A result for request code 8 carries a "remind" string that replaces the start label; it
		// is not stored here, and other request codes are ignored.
		case 8:              //请求码为8时
			if (resultCode == RESULT_OK) {  //结果为OK
				tvStartWork.setText(data
						.getStringExtra("remind"));
			}
			break;
		}
	}
	
	/**
	 * 上班打卡提醒
	 * */

	private void dialog_start() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreSetActivity.this); //设置提示窗口
		builder.setTitle("上班打卡提醒");   //提示窗口名
		// The saved index preselects the current choice; it must lie within items.
		builder.setSingleChoiceItems(items, ontime_iconId,

				new DialogInterface.OnClickListener() { //设置点击事件
					public void onClick(DialogInterface dialog, int which) {
						tvStartWork.setText(items[which]);
						dialog.dismiss();
						// The field and the stored index are both updated, so reopening the dialog
						// preselects this choice and init restores it on the next visit.
						ontime_iconId = which;
						OperateInfo.setOnTimeTiXing(getApplicationContext(), Integer.toString(which));  //保存上班提醒的选项序号
						switch (which) {
						case 0:             //控制键为0，不提醒
							sendAlarm(false, 0);  //取消上班提醒
							break;
						case 1:             //控制键为1，提前时间为1分钟
							sendAlarm(true, 1);  //开启提前1分钟提醒
							break;
						case 2:             //控制键为2，提前时间为5分钟
							sendAlarm(true, 5);  //开启提前5分钟提醒
							break;
						case 3:             //控制键为3，提前时间为10分钟
							sendAlarm(true, 10);  //开启提前10分钟提醒
							break;
						case 4:             //控制键为4，提前时间为20分钟
							sendAlarm(true, 20);  //开启提前20分钟提醒
							break;
						case 5:             //控制键为5，提前时间为30分钟
							sendAlarm(true, 30);  //开启提前30分钟提醒
							break;
						case 6:             //控制键为6，提前时间为1小时
							sendAlarm(true, 60);  //开启提前1小时提醒
							break;
						case 7:             //控制键为7，提前时间为自定义时间
							// 自定义时间
							Calendar calendar = Calendar.getInstance();
							// The picker opens on the current local hour and minute in 24-hour
							// mode.
							new TimePickerDialog(MoreSetActivity.this,
									new TimePickerDialog.OnTimeSetListener() {
										public void onTimeSet(TimePicker view,
												int hourOfDay, int minute) {  //按设置调用该方法

											// 保存时间

											if (minute < 10) {
												tvStartWork.setText(hourOfDay
														+ ":0" + minute);
												// The custom time is saved as on_time, which init
												// shows when ontime_iconId is 7.
												OperateInfo.saveOnTime(getApplicationContext(),
														hourOfDay + ":0"
																+ minute);

											} else {
												tvStartWork.setText(hourOfDay
														+ ":" + minute);
												OperateInfo.saveOnTime(getApplicationContext(),
														hourOfDay + ":"
																+ minute);

											}
											AlarmManager am;
											PendingIntent pi;
											am = (AlarmManager) getSystemService(ALARM_SERVICE);
											Intent intent = new Intent(MoreSetActivity.this,AlarmReceiver.class);
											pi = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
											long firstime = SystemClock.elapsedRealtime();
											long systime = System.currentTimeMillis();
											Calendar calendar = Calendar.getInstance();
											calendar.setTimeInMillis(System.currentTimeMillis());
											calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

					

											calendar.set(Calendar.MINUTE, minute);
											calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
											calendar.set(Calendar.SECOND, 0);
											calendar.set(Calendar.MILLISECOND, 0);
											long selectTime = calendar.getTimeInMillis();

											if(systime>selectTime)
											{
											     calendar.add(calendar.DAY_OF_MONTH, 1);
											     selectTime = calendar.getTimeInMillis();
											}
											
											long ltime = selectTime - systime;
											firstime += ltime;
											// Uses the same equal PendingIntent as sendAlarm, so
											// this replaces any offset-based start alarm.
											am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP ,firstime,AlarmManager.INTERVAL_DAY,pi);
											 
											
										}
									}, calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE), true).show();

							break;
						}
					}
				});
		AlertDialog dialog = builder.create();  //创建提示窗口
		dialog.show();
	}

	/**
	 * 下班打卡提醒
	 * */
	private void dialog_end() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreSetActivity.this);
		builder.setTitle("下班打卡提醒");
		// The saved offtime_iconId preselects the current choice and must lie within offitems.
		builder.setSingleChoiceItems(offitems, offtime_iconId,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 按钮提醒时间判断
						dialog.dismiss();
						offtime_iconId = which;
						OperateInfo.setOffTimeTiXing(getApplicationContext(), Integer.toString(which));
						tvEndWork.setText(offitems[which]);
						// Mirrors dialog_start; index 0 cancels the end alarm, and indices 1 to 6
						// pass their minute offsets to sendOffAlarm.
						switch (which) {
						case 0:
							sendOffAlarm(false, 0);
							break;
						case 1:
							sendOffAlarm(true, 1);
							break;
						case 2:
							sendOffAlarm(true, 5);
							break;
						case 3:
							sendOffAlarm(true, 10);
							break;
						case 4:
							sendOffAlarm(true, 20);
							break;
						case 5:
							sendOffAlarm(true, 30);
							break;
						case 6:
							sendOffAlarm(true, 60);
							break;
						case 7:
							// 自定义时间
							Calendar calendar = Calendar.getInstance();
							new TimePickerDialog(MoreSetActivity.this,
									new TimePickerDialog.OnTimeSetListener() {
										public void onTimeSet(TimePicker view,
												int hourOfDay, int minute) {
											// 保存时间

											if (minute < 10) {
												tvEndWork.setText(hourOfDay
														+ ":0" + minute);
												// The custom end time is saved as off_time, which
												// init shows when offtime_iconId is 7.
												OperateInfo.saveOffTime(getApplicationContext(),
														hourOfDay + ":0"
																+ minute);

											} else {
												tvEndWork.setText(hourOfDay
														+ ":" + minute);
												OperateInfo.saveOffTime(getApplicationContext(),
														hourOfDay + ":"
																+ minute);

											}
											AlarmManager amoff;
											PendingIntent penInt;
											amoff = (AlarmManager) getSystemService(ALARM_SERVICE);
											Intent intent = new Intent(MoreSetActivity.this,AlarmOffReceiver.class);
											penInt = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
											long firstime = SystemClock.elapsedRealtime();
											long systime = System.currentTimeMillis();
											Calendar calendar = Calendar.getInstance();
											calendar.setTimeInMillis(System.currentTimeMillis());
											calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

					

											calendar.set(Calendar.MINUTE, minute);
											calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
											calendar.set(Calendar.SECOND, 0);
											calendar.set(Calendar.MILLISECOND, 0);
											long selectTime = calendar.getTimeInMillis();

											if(systime>selectTime)
											{
											     calendar.add(calendar.DAY_OF_MONTH, 1);
											     selectTime = calendar.getTimeInMillis();
											}
											
											long ltime = selectTime - systime;
											firstime += ltime;
											// Equal to sendOffAlarm's PendingIntent, so this
											// replaces any offset-based end alarm.
											amoff.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,AlarmManager.INTERVAL_DAY,penInt);
											
											
										}
									}, calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE), true).show();

							break;

						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 设置或取消上班提醒闹钟
	 * 
	 * @param enable
	 *            true为设置，false为取消
	 * @param changeminute
	 *            改变的分钟数
	 */
	public void sendAlarm(boolean enable, int changeminute) {
		// Reads on_end, which must be "H:MM" or "HH:MM"; any other shape makes substring or
		// parseInt throw.
		String on_end = OperateInfo.getInfo(getApplicationContext()).get("on_end");
		int hour;
		int minute;
		// "8:30" has length 4, so the hour comes from character 0 and the minute from characters
		// 2–3. "18:30" takes the hour from characters 0–1 and the minute from characters 3–4.
		if (on_end.length() == 4) // 小时为一位数
		{
			hour = Integer.parseInt(on_end.substring(0, 1));
			minute = Integer.parseInt(on_end.substring(2, 4));
		} else {
			hour = Integer.parseInt(on_end.substring(0, 2));
			minute = Integer.parseInt(on_end.substring(3, 5));
		}

		// Borrows an hour when the offset exceeds the minute. "18:10" with 20 gives minute 50 and
		// hour 17, and "0:05" with 10 gives minute 55 and hour 23 through the wrap branch.
		if (minute < changeminute) {
			minute = minute + 60 - changeminute;
			if (hour > 0) {
				hour--;
			} else {
				hour = hour + 24 - 1;
			}

		} else {
			minute = minute - changeminute;
		}

		System.out.println("shifashfiasfhd:" + hour + ":" + minute);
		
		AlarmManager am;
		PendingIntent pi;
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(MoreSetActivity.this,AlarmReceiver.class);
		// Equal to the PendingIntent used in onClick and dialog_start, so this replaces or cancels
		// that same start alarm.
		pi = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		long systime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Hour and minute are interpreted as GMT+8 wall time, as in the other scheduling paths.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();

		// A reminder time already past today moves to tomorrow before the delay is computed.
		if(systime>selectTime)
		{
		     calendar.add(calendar.DAY_OF_MONTH, 1);
		     selectTime = calendar.getTimeInMillis();
		}
		
		long ltime = selectTime - systime;
		firstime += ltime;
		// true schedules the daily repeat; false cancels the alarm matching this PendingIntent.
		// The time is computed either way.
		if (enable) {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					AlarmManager.INTERVAL_DAY, pi);
		} else {
			am.cancel(pi);
		}
	}

	/**
	 * Parses off_start in the same "H:MM" / "HH:MM" forms as sendAlarm, adds the offset after it,
	 * then schedules or cancels the daily AlarmOffReceiver alarm.
	 */
	public void sendOffAlarm(boolean enable, int changeminute) {
		String off_start = OperateInfo.getInfo(getApplicationContext()).get("off_start");
		int hour;
		int minute;
		if (off_start.length() == 4) // 小时为一位数
		{
			hour = Integer.parseInt(off_start.substring(0, 1));
			minute = Integer.parseInt(off_start.substring(2, 4));
		} else {
			hour = Integer.parseInt(off_start.substring(0, 2));
			minute = Integer.parseInt(off_start.substring(3, 5));
		}

		// Carries into the next hour. "17:50" with 20 gives 70, so minute 10 and hour 18; "23:45"
		// with 30 gives minute 15 and hour 0.
		if (minute + changeminute >= 60) {
			minute = minute + changeminute - 60;
			if (hour == 23) {
				hour = 0;
			} else {
				hour++;
			}

		} else {
			minute = minute + changeminute;
		}

		System.out.println("shifashfiasfhd:" + hour + ":" + minute);

		AlarmManager amoff;
		PendingIntent penInt;
		amoff = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent  intent = new Intent(MoreSetActivity.this,AlarmOffReceiver.class);
		// Targets AlarmOffReceiver with request code 0, the same PendingIntent as dialog_end and
		// onClick's end branch, so calls replace one another.
		penInt = PendingIntent.getBroadcast(MoreSetActivity.this, 0, intent, 0);
		long firstime = SystemClock.elapsedRealtime();
		long systime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();

		if(systime>selectTime)
		{
		     calendar.add(calendar.DAY_OF_MONTH, 1);
		     selectTime = calendar.getTimeInMillis();
		}
		
		long ltime = selectTime - systime;
		firstime += ltime;
		// Same enable rule as sendAlarm: schedule every INTERVAL_DAY from firstime, or cancel the
		// matching alarm.
		if (enable) {
			amoff.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					AlarmManager.INTERVAL_DAY, penInt);
		} else {
			amoff.cancel(penInt);
		}
	}

}
