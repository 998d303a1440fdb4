/*
 * Lets the user choose how long before a meeting starts a reminder should fire, and returns that
 * choice to the activity that launched it. Tapping one of the fixed rows marks that row's check
 * image as pressed and the rest as normal. It then sends back the row's label under the extra key
 * "提醒" with RESULT_OK and finishes. The custom row instead opens a date-time picker, seeded with
 * the meeting start and end strings from the launching intent, that writes into tv_showtime. The
 * network receiver and the ActivityStack entry are added in onCreate/init and removed in
 * onDestroy.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.DateTimePickDialogUtil;
import cn.talletec.attendance.time.SetScreenOrient;

/**
 * 提前提醒
 */
public class TeaTimerActivity extends Activity {
	
	/**
	 * Back button; it only finishes, so no result is set and the caller receives the default
	 * RESULT_CANCELED.
	 */
	private RelativeLayout btnLeft;
	private TextView tvTitle, tv_showtime;
	/**
	 * One clickable row per option; rl_warn is the custom entry and has no matching check image.
	 */
	private RelativeLayout rl_nowarn,rl_warn_1,rl_warn_3,rl_warn_5,rl_warn_10,rl_warn_15,rl_warn_30,rl_warn_60,rl_warn;
	/**
	 * Check marks for the eight fixed rows; every fixed-row handler sets exactly one of these to
	 * checkpressed and the other seven to checknormal.
	 */
	private ImageView iv_nowarn,iv_warn_1,iv_warn_3,iv_warn_5,iv_warn_10,iv_warn_15,iv_warn_30,iv_warn_60;
	// 网络广播接收器
	private NetBroadcastRecriver netReceiver;
	/**
	 * Meeting start and end text read from the launching intent in init; null if the caller did
	 * not supply the extra, and passed unchanged to the date-time picker.
	 */
	private String etaddmeetingStart;
	private String etaddmeetingEnd;
	

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: the ActivityStack entry and the receiver registered in init
		// are both released here.
		super.onDestroy();
		// 取消监听Activity
		ActivityStack.removeActivity(this);
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this relies on init having run during onCreate.
		unregisterReceiver(netReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置竖屏
		new SetScreenOrient(TeaTimerActivity.this).setVerticalScreen();
		setContentView(R.layout.teatimer_activity);
		// 监听Activity
		ActivityStack.addActivity(this);
		// Has to run before any setOnClickListener call below, because it assigns every view field
		// those calls use; calling it later would give a NullPointerException.
		init();
		
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回按钮
				finish();
			}
		});
		//不提醒
		rl_nowarn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check images change just before finish(), so the new state is seen only
				// briefly; the selection itself travels back through the result intent.
				iv_nowarn.setImageResource(R.drawable.checkpressed);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				// The result holds only the display label, not a number of minutes, so the caller
				// has to interpret the text.
				Intent intent = new Intent();
				intent.putExtra("提醒", "不提醒");
				// setResult is called before finish() so the result is already set when the
				// activity closes; calling it afterwards could deliver RESULT_CANCELED instead.
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前一分钟
		rl_warn_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checkpressed);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				// Example: tapping the one-minute row marks iv_warn_1 pressed and returns "提前1分钟";
				// the other fixed rows follow the same pattern with their own minute count.
				intent.putExtra("提醒", "提前1分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前三分钟
		rl_warn_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checkpressed);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				intent.putExtra("提醒", "提前3分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前五分钟
		rl_warn_5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checkpressed);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				intent.putExtra("提醒", "提前5分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前十分钟
		rl_warn_10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checkpressed);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				intent.putExtra("提醒", "提前10分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前十五分钟
		rl_warn_15.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checkpressed);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				intent.putExtra("提醒", "提前15分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前三十分钟
		rl_warn_30.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checkpressed);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checknormal);
				Intent intent = new Intent();
				intent.putExtra("提醒", "提前30分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//提前一小时
		rl_warn_60.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_nowarn.setImageResource(R.drawable.checknormal);
				iv_warn_1.setImageResource(R.drawable.checknormal);
				iv_warn_10.setImageResource(R.drawable.checknormal);
				iv_warn_15.setImageResource(R.drawable.checknormal);
				iv_warn_3.setImageResource(R.drawable.checknormal);
				iv_warn_30.setImageResource(R.drawable.checknormal);
				iv_warn_5.setImageResource(R.drawable.checknormal);
				iv_warn_60.setImageResource(R.drawable.checkpressed);
				Intent intent = new Intent();
				// The one-hour row reports its lead time as 60 minutes rather than in hours.
				intent.putExtra("提醒", "提前60分钟");
				TeaTimerActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//自定义
		rl_warn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 弹出日期选择器
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						TeaTimerActivity.this);
				// Unlike the fixed rows, this neither sets a result nor finishes, so the activity
				// stays open with the picked time shown in tv_showtime; leaving via back returns
				// RESULT_CANCELED.
				dateTimePicKDialog.startDateTimePicKDialog(etaddmeetingStart, etaddmeetingEnd, tv_showtime);
			}
		});
		
	}

	private void init() {
		IntentFilter intentFilter = new IntentFilter();
		// This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION, so the
		// receiver is notified of network connectivity changes while this screen exists.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver is given this activity as its context.
		netReceiver = new NetBroadcastRecriver(TeaTimerActivity.this);
		registerReceiver(netReceiver, intentFilter);
		// These ids must exist in teatimer_activity; a missing id gives null here and a crash
		// later, when the listener is attached in onCreate.
		rl_nowarn = (RelativeLayout) findViewById(R.id.rl_nowarn);
		rl_warn_1 = (RelativeLayout) findViewById(R.id.rl_warn_1);
		rl_warn_3 = (RelativeLayout) findViewById(R.id.rl_warn_3);
		rl_warn_5 = (RelativeLayout) findViewById(R.id.rl_warn_5);
		rl_warn_10 = (RelativeLayout) findViewById(R.id.rl_warn_10);
		rl_warn_15 = (RelativeLayout) findViewById(R.id.rl_warn_15);
		rl_warn_30 = (RelativeLayout) findViewById(R.id.rl_warn_30);
		rl_warn_60 = (RelativeLayout) findViewById(R.id.rl_warn_60);
		rl_warn = (RelativeLayout) findViewById(R.id.rl_warn);
		// The image views use cb_ ids in the layout but are handled as plain ImageViews whose
		// drawable shows the checked state.
		iv_nowarn = (ImageView) findViewById(R.id.cb_nowarn);
		iv_warn_1 = (ImageView) findViewById(R.id.cb_warn_1);
		iv_warn_3 = (ImageView) findViewById(R.id.cb_warn_3);
		iv_warn_5 = (ImageView) findViewById(R.id.cb_warn_5);
		iv_warn_10 = (ImageView) findViewById(R.id.cb_warn_10);
		iv_warn_15 = (ImageView) findViewById(R.id.cb_warn_15);
		iv_warn_30 = (ImageView) findViewById(R.id.cb_warn_30);
		iv_warn_60 = (ImageView) findViewById(R.id.cb_warn_60);
		tv_showtime = (TextView) findViewById(R.id.tv_showtime);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is set in code rather than taken from the layout.
		tvTitle.setText("会议开始提醒");
		// getStringExtra returns null when the extra is absent, and null values are passed on to
		// the picker unchanged.
		etaddmeetingStart = getIntent().getStringExtra("etaddmeetingStart");
		etaddmeetingEnd = getIntent().getStringExtra("etaddmeetingEnd");
	}
}
