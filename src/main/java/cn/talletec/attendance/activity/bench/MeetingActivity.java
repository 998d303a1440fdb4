/*
 * Shows the meeting hub screen: a back button, two entries that open AddMeetingActivity, and four
 * status rows that each open their own list screen with a distinct request code. Two badge images
 * mirror the static flags JpushApplication.meetingCircle and meeting_cancelCircle. init sets the
 * badges once, onResume re-reads the flags, and the inner receiver raises a flag and shows its
 * badge when a matching broadcast arrives. The same receiver watches connectivity and warns when
 * neither mobile nor Wi-Fi is connected. The receiver is registered in init and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

public class MeetingActivity extends Activity {
	private RelativeLayout btnLeft1;
	private RelativeLayout rl_addLeave1;
	private RelativeLayout ready_meet;
	private RelativeLayout doing_meet;
	private RelativeLayout end_meet;
	private RelativeLayout cancel_meet;
	private RelativeLayout rlNewMeeting;
	private TextView tvTitle1;
	/**
	 * Registered in init for both the circle action and CONNECTIVITY_ACTION; onDestroy unregisters
	 * it.
	 */
	private CircleBroadcastReceiver netRecriver;
	private ImageView ivmeetingactivity_Circle;
	private ImageView ivcancel_meetingactivity_Circle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕竖屏显示
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.meeting_activity);
		ActivityStack.addActivity(this);
		// init must run before the listeners below, because it is what assigns every view field
		// they use; setting a listener on a field still null would throw.
		init();
		// return
		btnLeft1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Returns RESULT_OK with an empty Intent, so the caller receives no extras.
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		rl_addLeave1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MeetingActivity.this, AddMeetingActivity.class);
				// This row and rlNewMeeting both open AddMeetingActivity with the same request
				// code 0x40, so a result cannot tell which one was tapped.
				startActivityForResult(intent, 0x40);

			}
		});
		rlNewMeeting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MeetingActivity.this, AddMeetingActivity.class);
				startActivityForResult(intent, 0x40);

			}
		});
		//准备中	
		ready_meet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeetingActivity.this,
						OnStartMeetingActivity.class);
				// Each status row uses its own request code (0x80, 0xc0, 0x100, 0x140), so results
				// from the four screens stay distinguishable.
				startActivityForResult(intent, 0x80);
			}
		});
		//进行中
		doing_meet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeetingActivity.this,
						DoingMeetingActivity.class);
				startActivityForResult(intent, 0xc0);
			}
		});
		//已结束
		end_meet.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeetingActivity.this, EndMeetingActivity.class);
				startActivityForResult(intent, 0x100);

			}
		});
		//已取消
		cancel_meet.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeetingActivity.this,
						CancelMeetingActivity.class);
				startActivityForResult(intent, 0x140);
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出当前Activity在ActivityStack中移除
		ActivityStack.removeActivity(this);
		// Pairs with the single registerReceiver call in init, so each created instance
		// unregisters exactly what it registered.
		unregisterReceiver(netRecriver);
	}
	protected void onResume() {
		super.onResume();
		// Re-reads the shared flags because a broadcast or another screen may have changed them
		// while this one was paused. A flag of 1 shows the badge and 0 hides it; any other value
		// leaves the current visibility untouched.
		if (JpushApplication.meetingCircle == 1) {
			ivmeetingactivity_Circle.setVisibility(View.VISIBLE);

		}

		else if (JpushApplication.meetingCircle == 0) {
			ivmeetingactivity_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.meeting_cancelCircle == 1) {
			ivcancel_meetingactivity_Circle.setVisibility(View.VISIBLE);

		}

		else if (JpushApplication.meeting_cancelCircle == 0) {
			ivcancel_meetingactivity_Circle.setVisibility(View.GONE);
		}

	}

	private void init() {
		ivmeetingactivity_Circle=(ImageView) findViewById(R.id.ivmeetingactivity_Circle);
		ivcancel_meetingactivity_Circle=(ImageView) findViewById(R.id.ivcancel_meetingactivity_Circle);
		// One receiver handles both actions; onReceive branches on the action string.
		netRecriver = new CircleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.talletec.attendance.circle");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		// Same flag-to-visibility mapping as onResume, applied once at creation.
		if (JpushApplication.meetingCircle == 1) {
			ivmeetingactivity_Circle.setVisibility(View.VISIBLE);

		}

		else if (JpushApplication.meetingCircle == 0) {
			ivmeetingactivity_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.meeting_cancelCircle == 1) {
			ivcancel_meetingactivity_Circle.setVisibility(View.VISIBLE);

		}

		else if (JpushApplication.meeting_cancelCircle == 0) {
			ivcancel_meetingactivity_Circle.setVisibility(View.GONE);
		}
		btnLeft1 = (RelativeLayout) findViewById(R.id.btnLeft1);
		tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		tvTitle1.setText("会议");
		ready_meet = (RelativeLayout) findViewById(R.id.ready_meet);
		doing_meet = (RelativeLayout) findViewById(R.id.doing_meet);
		end_meet = (RelativeLayout) findViewById(R.id.end_meet);
		cancel_meet = (RelativeLayout) findViewById(R.id.cancel_meet);
		rl_addLeave1 = (RelativeLayout) findViewById(R.id.rl_addLeave1);
		rlNewMeeting = (RelativeLayout) findViewById(R.id.rlNewMeeting);

	}
	class CircleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts only show a warning; they never change the badge flags.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能没有移动网络或WiFi，此时对应信息为null
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					// Reached only when neither network is connected, for example Wi-Fi off and no
					// mobile network info (null), so the dialog appears; one connected network is
					// enough to skip it.
					SelfDialog alertDialog = new SelfDialog.Builder(
							MeetingActivity.this).setTitle("网络提醒")
							.setMessage("网络断开，请退出程序").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closing all tracked screens works through ActivityStack,
									// which each screen here joins in onCreate.
									dialog.dismiss();
									// 结束程序activity
									ActivityStack.finishAll();
								}
							}).setPositiveButton("设置",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the system settings screen without dismissing the
									// dialog or finishing any activity.
									Intent intent = new Intent("android.settings.SETTINGS");
									startActivity(intent);
								}
							}).create();
					Display d = getWindowManager().getDefaultDisplay();
					int width = d.getWidth();
					// Sizes the dialog to 80% of the display width with height fitting the
					// content; on a 1080-pixel-wide display that is 864 pixels.
					alertDialog.getWindow().setLayout((int) (width * 0.8),
							LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}

			} else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
				// Sets the shared flag as well as the badge, so a later onResume reading the flag
				// keeps the badge shown. Types other than meeting and meeting_cancel are ignored.
				if (intent.getStringExtra("type").equals("meeting")) {
					JpushApplication.meetingCircle = 1;
					ivmeetingactivity_Circle.setVisibility(View.VISIBLE);
				}else if (intent.getStringExtra("type").equals("meeting_cancel")) {
					JpushApplication.meeting_cancelCircle = 1;
					ivcancel_meetingactivity_Circle.setVisibility(View.VISIBLE);
				}
			}

		}

	}
}
