/*
 * Hub screen for overtime: it builds the menu, sends each row to its own sub-screen through
 * startActivityForResult, and shows two indicator dots for passed and rejected items. The dots
 * follow the static flags JpushApplication.overtimeCircle_success and overtimeCircle_fail. The
 * inner receiver sets those flags and the views when a circle broadcast arrives, and init and
 * onResume copy the flags back onto the views. The same receiver shows a dialog when the device
 * loses its network. The receiver is registered in init and must be unregistered in onDestroy.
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

public class OverTimeActivity extends Activity {
	private RelativeLayout btnLeft1,addLeave1,rlApply,rlMyWork,rlReject,rlInvalid,rlNewOverTime;
	private TextView tvTitle1;
	/**
	 * Inner-class receiver, so it can reach this activity's indicator views and its window manager
	 * directly.
	 */
	private CircleBroadcastReceiver netRecriver;
	/**
	 * Indicator dots whose visibility mirrors the static JpushApplication flags.
	 */
	private ImageView ivMyWorkPass_Circle,ivMyWorkReject_Circle;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ActivityStack.addActivity in onCreate.
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.overtime_activity);
		// init must run before the listeners below are attached, because it assigns every view
		// field; calling setOnClickListener on an unassigned field would throw
		// NullPointerException.
		init();
		ActivityStack.addActivity(this);
		//标题栏返回按钮
		btnLeft1.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//标题栏添加按钮，跳转到新建加班界面
		addLeave1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApplicationForExtraWorkActivity.class);
				// Request code 16 is also used by the rlNewOverTime row, which opens the same
				// form. onActivityResult ignores every code, so the returned result changes
				// nothing here.
				startActivityForResult(intent, 16);
			}
		});
		//新建加班
		rlNewOverTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApplicationForExtraWorkActivity.class);
				startActivityForResult(intent, 16);
			}
		});
		//发起申请
		rlApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MyOverTimeApplyActivity.class);
				startActivityForResult(intent, 17);
			}
		});
		//我的待办
		rlMyWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MyWorkActivity.class);
				startActivityForResult(intent, 18);
			}
		});
		//加班驳回
		rlReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), OverTimeRejectActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		//加班作废
		rlInvalid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), OverTimeInvalidActivity.class);
				startActivityForResult(intent, 12);
			}
		});
	}

	/**
	 * Re-reads the flags each time the screen returns to the front, because the receiver may have
	 * changed them while another screen was on top. A flag value other than 0 or 1 leaves that dot
	 * as it was.
	 */
	protected void onResume() {
		super.onResume();
		if (JpushApplication.overtimeCircle_fail == 1) {
			ivMyWorkReject_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_fail == 0) {
			ivMyWorkReject_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.overtimeCircle_success == 1) {
			ivMyWorkPass_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_success == 0) {
			ivMyWorkPass_Circle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the default case exists, so every result is dropped. The dots are still refreshed
		// by onResume.
		switch (requestCode) {

		default:
			break;
		}
	}
	/**
	 * 访问控件初始化
	 */
	private void init() {
		// Receiver callbacks run on the main thread, so even though registration comes before the
		// dot views are looked up, onReceive cannot run until init and onCreate have finished.
		netRecriver = new CircleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.talletec.attendance.circle");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);

		ivMyWorkPass_Circle = (ImageView)findViewById(R.id.ivMyWorkPass_Circle);
		ivMyWorkReject_Circle = (ImageView)findViewById(R.id.ivMyWorkReject_Circle);
		// Same flag-to-visibility mapping as onResume, applied when the layout is first shown.
		if (JpushApplication.overtimeCircle_fail == 1) {
			ivMyWorkReject_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_fail == 0) {
			ivMyWorkReject_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.overtimeCircle_success == 1) {
			ivMyWorkPass_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.overtimeCircle_success == 0) {
			ivMyWorkPass_Circle.setVisibility(View.GONE);
		}
		btnLeft1 = (RelativeLayout) findViewById(R.id.btnLeft1);
		tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		tvTitle1.setText("加班");
		addLeave1 = (RelativeLayout) findViewById(R.id.rl_addLeave1);

		rlApply = (RelativeLayout) this.findViewById(R.id.rlApply);
		rlMyWork = (RelativeLayout) this.findViewById(R.id.rlMyWork);
		rlReject = (RelativeLayout) this.findViewById(R.id.rlReject);
		rlInvalid = (RelativeLayout) findViewById(R.id.rlInvalid);
		rlNewOverTime = (RelativeLayout) findViewById(R.id.rlNewOverTime);
	}

	class CircleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取手机的连接服务管理器，这里是连接管理器类
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The device counts as offline only when neither the mobile nor the wifi network
				// is connected. A null NetworkInfo counts as disconnected, so wifi connected with
				// no mobile network shows no dialog.
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					// 网络断开
					final SelfDialog alertDialog = new SelfDialog.Builder(
							OverTimeActivity.this)
							.setTitle("网络提醒")
							.setMessage("网络断开，请退出程序")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Closing with the negative button also finishes every
											// activity held by ActivityStack.
											ActivityStack.finishAll();

										}
									})
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The positive button opens the system settings screen
											// so the user can turn networking back on.
											Intent intent = new Intent(
													android.provider.Settings.ACTION_SETTINGS);
											startActivity(intent);
										}
									}).create();
					// dialog的宽度
					int width = getWindowManager().getDefaultDisplay().getWidth();
					alertDialog.getWindow().setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			} else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
				// The type extra decides which flag and dot to set; any other type value changes
				// nothing.
				if (intent.getStringExtra("type").equals("overtime_success")) {
					JpushApplication.overtimeCircle_success = 1;
					// Sets the static flag as well as the view, so the dot shows now and onResume
					// shows it again later.
					ivMyWorkPass_Circle.setVisibility(View.VISIBLE);
				} else if (intent.getStringExtra("type").equals("overtime_fail")) {
					JpushApplication.overtimeCircle_fail = 1;
					ivMyWorkReject_Circle.setVisibility(View.VISIBLE);
				}
			}

		}
	}
}
