/*
 * Lets the user choose how many minutes before a stored time a daily reminder alarm fires, then
 * closes and returns a text label for the choice. onCreate inflates the layout and sends every
 * option row's click to onClick. Each preset row ticks its checkbox, calls sendAlarm with its lead
 * in minutes (or with false to cancel), puts a label in the "remind" extra and finishes with
 * RESULT_OK. sendAlarm reads the time saved under "on_end", subtracts the lead, and schedules or
 * cancels a repeating daily broadcast to AlarmReceiver. sendOffAlarm does the same for
 * "off_start", adding the lead and targeting AlarmOffReceiver.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.talletec.attendance.R;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.AlarmOffReceiver;
import cn.talletec.attendance.view.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class SetRemindActivity extends Activity implements View.OnClickListener
{
	/**
	 * Clickable option rows; onCreate registers this activity as the listener of each, and onClick
	 * tells them apart by view id.
	 */
	private RelativeLayout rlNoRemind;
	private RelativeLayout rlRemind1;
	private RelativeLayout rlRemind5;
	private RelativeLayout rlRemind10;
	private RelativeLayout rlRemind20;
	private RelativeLayout rlRemind30;
	private RelativeLayout rlRemind60;
	private RelativeLayout rlRemindCustom;

	/**
	 * Checkboxes paired one-to-one with the rows above; cbRemind belongs to the no-reminder row.
	 */
	private CheckBox cbRemind;
	private CheckBox cbRemind1;
	private CheckBox cbRemind5;
	private CheckBox cbRemind10;
	private CheckBox cbRemind20;
	private CheckBox cbRemind30;
	private CheckBox cbRemind60;
	private CheckBox cbRemindCustom;
	private int ontime_iconId;
	private int offtime_iconId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置竖屏（强制）
		new SetScreenOrient(this).setVerticalScreen();
		
		ActivityStack.addActivity(this);
		setContentView(R.layout.set_remind_activity);

		// init must run before the listeners are attached, because it fills the row fields, which
		// are null until then.
		init();
		rlNoRemind.setOnClickListener(this);
		rlRemind1.setOnClickListener(this);
		rlRemind5.setOnClickListener(this);
		rlRemind10.setOnClickListener(this);
		rlRemind20.setOnClickListener(this);
		rlRemind30.setOnClickListener(this);
		rlRemind60.setOnClickListener(this);
		rlRemindCustom.setOnClickListener(this);
	}

	// 初始化
	private void init()
	{

		rlNoRemind = (RelativeLayout) findViewById(R.id.rl_no_remind);
		rlRemind1 = (RelativeLayout) findViewById(R.id.rl_remind1);
		rlRemind5 = (RelativeLayout) findViewById(R.id.rl_remind5);
		rlRemind10 = (RelativeLayout) findViewById(R.id.rl_remind10);
		rlRemind20 = (RelativeLayout) findViewById(R.id.rl_remind20);
		rlRemind30 = (RelativeLayout) findViewById(R.id.rl_remind30);
		rlRemind60 = (RelativeLayout) findViewById(R.id.rl_remind60);
		rlRemindCustom = (RelativeLayout) findViewById(R.id.rl_remind_custom);

		cbRemind = (CheckBox) findViewById(R.id.cb_remind);
		cbRemind1 = (CheckBox) findViewById(R.id.cb_remind1);
		cbRemind5 = (CheckBox) findViewById(R.id.cb_remind5);
		cbRemind10 = (CheckBox) findViewById(R.id.cb_remind10);
		cbRemind20 = (CheckBox) findViewById(R.id.cb_remind20);
		cbRemind30 = (CheckBox) findViewById(R.id.cb_remind30);
		cbRemind60 = (CheckBox) findViewById(R.id.cb_remind60);
		cbRemindCustom = (CheckBox) findViewById(R.id.cb_remind_custom);
	}

	// 选择提醒时间
	@Override
	public void onClick(View v)
	{
		// Every preset branch finishes the activity at once, so its checkbox state is visible only
		// until the screen closes.
		switch (v.getId())
		{
		case R.id.rl_no_remind:
			cbRemind.setChecked(true);
			cbRemind1.setChecked(false);
			cbRemind5.setChecked(false);
			cbRemind10.setChecked(false);
			cbRemind20.setChecked(false);
			cbRemind30.setChecked(false);
			cbRemind60.setChecked(false);
			cbRemindCustom.setChecked(false);
			// Passing false cancels any alarm registered earlier for AlarmReceiver. The time is
			// still parsed first, so a valid stored "on_end" value is needed even here.
			sendAlarm(false, 0);
			Intent intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			// The caller reads this label from the "remind" extra of the result intent to show the
			// selected option.
			intent.putExtra("remind", "提醒");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_remind1:
			cbRemind.setChecked(false);
			cbRemind1.setChecked(true);
			cbRemind5.setChecked(false);
			cbRemind10.setChecked(false);
			cbRemind20.setChecked(false);
			cbRemind30.setChecked(false);
			cbRemind60.setChecked(false);
			cbRemindCustom.setChecked(false);
			// A lead of 1 schedules the alarm one minute before the stored time, e.g. 8:30 becomes
			// 8:29.
			sendAlarm(true, 1);
			Intent remind1Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind1Intent.putExtra("remind", "提前1分钟");
			setResult(RESULT_OK, remind1Intent);
			finish();
			break;
		case R.id.rl_remind5:
			cbRemind5.setChecked(true);
			sendAlarm(true, 5);
			Intent remind5Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind5Intent.putExtra("remind", "提前5分钟");
			setResult(RESULT_OK, remind5Intent);
			finish();
			break;
		case R.id.rl_remind10:
			cbRemind10.setChecked(true);
			sendAlarm(true, 10);
			Intent remind10Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind10Intent.putExtra("remind", "提前10分钟");
			setResult(RESULT_OK, remind10Intent);
			finish();
			break;
		case R.id.rl_remind20:
			cbRemind20.setChecked(true);
			sendAlarm(true, 20);
			Intent remind20Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind20Intent.putExtra("remind", "提前20分钟");
			setResult(RESULT_OK, remind20Intent);
			finish();
			break;
		case R.id.rl_remind30:
			cbRemind30.setChecked(true);
			sendAlarm(true, 30);
			Intent remind30Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind30Intent.putExtra("remind", "提前半小时");
			setResult(RESULT_OK, remind30Intent);
			finish();
			break;
		case R.id.rl_remind60:
			cbRemind60.setChecked(true);
			sendAlarm(true, 60);
			Intent remind60Intent = new Intent(
					"com.zhulu.zhikaoqin.activity.more.MosetActivity");
			remind60Intent.putExtra("remind", "提前1小时");
			setResult(RESULT_OK, remind60Intent);
			finish();
			break;
		// Custom only ticks its box: no alarm is set and the screen stays open.
		case R.id.rl_remind_custom:
			cbRemindCustom.setChecked(true);
			break;
		default:
			break;
		}
		
	}
			//上班提醒闹钟
			public void sendAlarm(boolean enable, int changeminute) {
				// Schedules the alarm (enable true) or cancels it (false). The alarm broadcasts to
				// AlarmReceiver changeminute minutes before the time saved under "on_end". The
				// saved value must be "H:MM" or "HH:MM"; a missing key or any other shape throws
				// when the string is cut or parsed.
				String str=OperateInfo.getInfo(getApplicationContext()).get("on_end");	
				String str_hour;
				String str_min;
				int time_hour;
				int time_min;
				// Length 4 means a one-digit hour, e.g. "9:05" gives hour 9 and minute 5; any
				// other length is read as "HH:MM", e.g. "18:30".
				if(str.length()==4)
				{
					str_hour = str.substring(0, 1);
					str_min = str.substring(2, 4);
					time_hour=Integer.parseInt(str_hour);
					time_min=Integer.parseInt(str_min);
				}else{
					str_hour = str.substring(0, 2);
					str_min = str.substring(3, 5);
					time_hour=Integer.parseInt(str_hour);
					time_min=Integer.parseInt(str_min);
				}
				// Borrow an hour when the lead exceeds the minutes: "08:03" with a lead of 5 gives
				// 3+60-5 = 58 and hour 7, so 7:58; at hour 0 the hour wraps to 23. Leads up to 60
				// keep the minute within 0..59.
				if(time_min<changeminute){//分钟不足时向小时借位
					time_min=time_min+60-changeminute;
					if(time_hour>0)
						time_hour--;
					else
						time_hour=time_hour+24-1; 
				}else{
					time_min=time_min-changeminute;
				}
				System.out.println("shifashfiasfhd:"+time_hour+":"+time_min);
			    AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				Intent intent = new Intent(SetRemindActivity.this, AlarmReceiver.class);
				// Request code 0 and the same receiver intent give an equal PendingIntent on every
				// call, so setRepeating replaces the earlier alarm and cancel removes it.
				PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
				// 开机后经过的时间
				long firstTime = SystemClock.elapsedRealtime();
				//系统时间
				long systemTime = System.currentTimeMillis();
				// 取当前时间
				Calendar calendar = Calendar.getInstance();
				// 设置为东八区
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The zone is set after the instant, so the hour and minute below are applied as
				// GMT+8 wall-clock time whatever the device's zone is.
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				// 设置分
				calendar.set(Calendar.MINUTE, time_min);
				// 设置时
				calendar.set(Calendar.HOUR_OF_DAY, time_hour);
				// 设置秒
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long selectTime = calendar.getTimeInMillis();
				//如果当前时间大于设置时间
				if(systemTime > selectTime) {
					// If that time has already passed today, move to the same time tomorrow so the
					// first trigger lies in the future.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					selectTime = calendar.getTimeInMillis();
				}
				//计算从当前时刻到设定时刻，需要延迟的时间
				long ltime = selectTime - systemTime;
				// The alarm runs on the boot-relative clock, so the wall-clock delay is added to
				// elapsedRealtime. With 10:00 now and a target of 10:25, the trigger is
				// elapsedRealtime plus 1,500,000 ms.
				firstTime += ltime;
			    // From that first trigger the alarm repeats every INTERVAL_DAY.
			    if(enable)
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
						AlarmManager.INTERVAL_DAY, pi);
				else
					am.cancel(pi);
			}
			//下班提醒闹钟
			public void sendOffAlarm(boolean enable, int changeminute) {
				// Mirrors sendAlarm for the "off_start" time: it adds changeminute instead of
				// subtracting and broadcasts to AlarmOffReceiver. The input format and the
				// cancel-on-false behaviour are the same.
				String str=OperateInfo.getInfo(getApplicationContext()).get("off_start");	
				String str_hour;
				String str_min;
				int time_hour;
				int time_min;
				if(str.length()==4)
				{
					str_hour = str.substring(0, 1);
					str_min = str.substring(2, 4);
					time_hour=Integer.parseInt(str_hour);
					time_min=Integer.parseInt(str_min);
				}else{
					str_hour = str.substring(0, 2);
					str_min = str.substring(3, 5);
					time_hour=Integer.parseInt(str_hour);
					time_min=Integer.parseInt(str_min);
				}
				// Carry into the hour when the sum reaches 60: "17:58" plus 5 gives 58+5-60 = 3
				// and hour 18, so 18:03; hour 23 wraps to 0.
				if(time_min+changeminute>=60){//分钟满60向小时进位
					time_min=time_min+changeminute-60;
					if(time_hour==23)
						time_hour=0;
					else
						time_hour=time_hour+1; 
				}else{
					time_min=time_min+changeminute;
				}
				System.out.println("shifashfiasfhd:"+time_hour+":"+time_min);
				AlarmManager amoff = (AlarmManager)this.getSystemService(ALARM_SERVICE);
				Intent intentoff = new Intent(this, AlarmOffReceiver.class);
				// Its own receiver class makes this PendingIntent distinct from the one in
				// sendAlarm, so the two alarms are set and cancelled independently.
				PendingIntent penInt = PendingIntent.getBroadcast(this, 0, intentoff, 0);
				// 开机后经过的时间
				long firstTime = SystemClock.elapsedRealtime();
				//系统时间
				long systemTime = System.currentTimeMillis();
				// 取当前时间
				Calendar calendar = Calendar.getInstance();
				// 设置为东八区
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				// 设置分
				calendar.set(Calendar.MINUTE, time_min);
				// 设置时
				calendar.set(Calendar.HOUR_OF_DAY, time_hour);
				// 设置秒
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long selectTime = calendar.getTimeInMillis();
				//如果当前时间大于设置时间
				if(systemTime > selectTime) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					selectTime = calendar.getTimeInMillis();
				}
				//计算从当前时刻到设定时刻，需要延迟的时间
				long ltime = selectTime - systemTime;
				firstTime += ltime;
			    if(enable)
			    	amoff.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
					AlarmManager.INTERVAL_DAY, penInt);
				else
					amoff.cancel(penInt);
			}
}
