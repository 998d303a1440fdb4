/*
 * Menu screen for overtime approvals: two rows open the pending and approved lists for result, and
 * a badge image marks waiting overtime approvals. The badge follows the static flag
 * JpushApplication.overtimeCircle_approve, which is read in init and in onResume and set by the
 * broadcast receiver. The receiver is registered in init and unregistered in onDestroy. It reacts
 * to the app's circle broadcast and to connectivity changes, offering to exit or open settings
 * when neither mobile nor wifi is connected.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

public class ApprovalOverTimeActivity extends Activity {

	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private RelativeLayout rlWait;
	private RelativeLayout rlPass;
	private ImageView ivLeaveWaitApproval_Circle;
	private CircleBroadcastReceiver circleBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.approval_leave_activity);
		init();
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		rlWait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApprovalOverTimeWaitActivity.class);
				startActivityForResult(intent, 9);
			}
		});
		rlPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApprovalOverTimePassActivity.class);
				startActivityForResult(intent, 10);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static and can change while another screen is on top, so it is read again on
		// each resume. Values other than 0 or 1 leave the badge as it was.
		if (JpushApplication.overtimeCircle_approve == 1) {
			ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_approve == 0) {
			ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in init during onCreate, so this ties its lifetime to the
		// activity's.
		unregisterReceiver(circleBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		}

	}

	private void init() {
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("加班审批");
		rlWait = (RelativeLayout) findViewById(R.id.rlWait);
		rlPass = (RelativeLayout) findViewById(R.id.rlPass);
		ivLeaveWaitApproval_Circle = (ImageView) findViewById(R.id.ivLeaveWaitApproval_Circle);
		ivLeaveWaitApproval_Circle = (ImageView) findViewById(R.id.ivLeaveWaitApproval_Circle);
		circleBroadcastReceiver = new CircleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.talletec.attendance.circle");
		// Both actions go to one receiver, which branches on the intent's action.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(circleBroadcastReceiver, intentFilter);
		if (JpushApplication.overtimeCircle_approve == 1) {
			ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_approve == 0) {
			ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
		}
	}

	class CircleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog appears only when neither the mobile nor the wifi transport is connected;
			// one connected transport is enough to skip it.
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A device without mobile or wifi hardware reports no info for that type
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					
					SelfDialog  alertDialog = new SelfDialog.Builder(ApprovalOverTimeActivity.this)
					.setTitle("网络提醒").setMessage("网络断开，请退出程序")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Exiting closes every activity tracked by ActivityStack, not just
							// this screen.
							ActivityStack.finishAll();
						}
					}).setPositiveButton("设置", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system settings screen; this handler does not dismiss the
							// dialog.
							Intent intent = new Intent("android.settings.SETTINGS");
							startActivity(intent);
						}
					}).create();
					// The dialog is sized to 80% of the display width, so a 1080-pixel-wide
					// display gives 864.
					int width = getWindowManager().getDefaultDisplay().getWidth();
					alertDialog.getWindow().setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			} else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
				// Only the overtime_approve type changes the badge. The type extra must be
				// present, because equals is called on the returned value.
				if (intent.getStringExtra("type").equals("overtime_approve")) {
					// Setting the static flag keeps the badge visible after later onResume checks,
					// and not only until the next redraw.
					JpushApplication.overtimeCircle_approve = 1;
					ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
