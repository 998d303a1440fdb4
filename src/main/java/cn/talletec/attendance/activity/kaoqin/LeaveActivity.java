/*
 * Shows the leave home screen: two views that open the same new-leave form, and four status
 * entries that each open their own list screen with a distinct request code. Red dots on the
 * passed and rejected entries mirror static flags in JpushApplication. They are set from those
 * flags when the views are found and again on every resume, and a receiver registered in init
 * turns them on when a circle broadcast arrives. The same receiver watches connectivity and, when
 * neither mobile nor Wi-Fi is connected, shows a dialog offering to close all tracked activities
 * or open system settings. init must run before the listeners are attached, and onDestroy undoes
 * both the ActivityStack entry and the receiver registration.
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
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

/**
 * 
 * 请假主页面；主要包括几个按钮，最上方的红色请假按钮，以及下方的四个按钮：待审批，已通过，已拒绝，已失效
 *
 */
public class LeaveActivity extends Activity {
	private RelativeLayout btnLeft1; // 返回
	private TextView tvTitle1; // 标题
	/**
	 * Red new-leave button at the top of the screen; rlNewLeave opens the same AddLeaveActivity
	 * with the same request code 8.
	 */
	private RelativeLayout addLeave1; 
	private RelativeLayout rlNewLeave; // 请假
	private RelativeLayout rlWait; // 待审批
	private RelativeLayout rlPass; // 已通过
	private RelativeLayout rlReject; // 已拒绝
	private RelativeLayout rlInvalid; // 已失效
	private CircleBroadcastReceiver netRecriver; // 广播接收者，用来监听网络状态和下方按钮的圆点提醒
	/**
	 * Dot on the passed entry; shown when JpushApplication.leaveCircle_success is 1, hidden when
	 * it is 0.
	 */
	private ImageView ivLeavePass_Circle;
	/**
	 * Dot on the rejected entry; shown when JpushApplication.leaveCircle_fail is 1, hidden when it
	 * is 0.
	 */
	private ImageView ivLeaveReject_Circle;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放Activity
		ActivityStack.removeActivity(this);
		// Balances the registerReceiver call in init; Android reports a receiver still registered
		// at destroy time as leaked.
		unregisterReceiver(netRecriver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		this.setContentView(R.layout.leave_activity);

		// init assigns every view field used below, so it must come before the setOnClickListener
		// calls or they would be made on null fields.
		init();
		// 把当前Activity放入list集合中统一管理
		ActivityStack.addActivity(this);
		// 点击左上角的返回按钮
		btnLeft1.setOnClickListener(returnOnClickListener);
		// 点击屏幕上方红色请假按钮，跳转到填写假条页面
		addLeave1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到请假页面
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddLeaveActivity.class);
				// Request codes 8 to 12 tell the five launched screens apart.
				startActivityForResult(intent, 8);
			}
		});
		
		rlNewLeave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到请假页面
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddLeaveActivity.class);
				startActivityForResult(intent, 8);
			}
		});
		
		// 点击待审批
		rlWait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ApprovalPendingActivity.class);
				startActivityForResult(intent, 9);
			}
		});
		
		//点击已通过
		rlPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PassActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		
		//点击已拒绝
		rlReject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RejectActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		
		//点击已失效
		rlInvalid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), InvalidActivity.class);
				startActivityForResult(intent, 12);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flags are static and can change outside this activity, so they are re-read on every
		// return to the screen. Only 0 and 1 change visibility; any other value, for example 2,
		// leaves the dot as it was.
		if (JpushApplication.leaveCircle_success == 1) {
			ivLeavePass_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.leaveCircle_success == 0) {
			ivLeavePass_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.leaveCircle_fail == 1) {
			ivLeaveReject_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.leaveCircle_fail == 0) {
			ivLeaveReject_Circle.setVisibility(View.GONE);
		}
	}

	/**
	 * Results from the launched screens are discarded; dot state is refreshed in onResume, which
	 * runs when the user comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 点击返回按钮，直接销毁当前activity返回前界面
	private OnClickListener returnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Reports RESULT_OK with an empty intent to the screen that started this one, then
			// closes.
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	
	/**
	 * 初始化操作
	 */
	private void init() {
		// 注册广播接收者
		netRecriver = new CircleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.talletec.attendance.circle");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 添加广播
        // Registered before the dot views are looked up; callbacks from registerReceiver run on
        // the main thread only after onCreate returns, by which point those fields are set.
        registerReceiver(netRecriver, intentFilter);
		
        ivLeavePass_Circle = (ImageView) this.findViewById(R.id.ivLeavePass_Circle);
        ivLeaveReject_Circle = (ImageView) this.findViewById(R.id.ivLeaveReject_Circle);
        // Same 0/1 check as onResume, so the dots are right on first display.
        if (JpushApplication.leaveCircle_success == 1) {
			ivLeavePass_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.leaveCircle_success == 0) {
			ivLeavePass_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.leaveCircle_fail == 1) {
			ivLeaveReject_Circle.setVisibility(View.VISIBLE);
		} else if (JpushApplication.leaveCircle_fail == 0) {
			ivLeaveReject_Circle.setVisibility(View.GONE);
		}
		
		btnLeft1 = (RelativeLayout) this.findViewById(R.id.btnLeft1);
		tvTitle1 = (TextView) this.findViewById(R.id.tvTitle1);
		tvTitle1.setText("请假");
		// 屏幕上方中红色请假按钮
		addLeave1 = (RelativeLayout) this.findViewById(R.id.rl_addLeave1);
		// 待审批
		rlWait = (RelativeLayout) this.findViewById(R.id.rlWait);
		// 已通过
		rlPass = (RelativeLayout) this.findViewById(R.id.rlPass);
		// 已拒绝
		rlReject = (RelativeLayout) this.findViewById(R.id.rlReject);
		// 已失效
		rlInvalid = (RelativeLayout) this.findViewById(R.id.rlInvalid);
		// 点击请假图标
		rlNewLeave = (RelativeLayout) this.findViewById(R.id.rlNewLeave);
	}
	/**
	 *  设置广播接收者
	 */
	class CircleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 监听网络连接
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Mobile and Wi-Fi are queried separately; one connected type is enough to skip
				// the dialog.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 获取手机的数据网络情况
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 获取WIFI网络情况
				// 若无网络，弹出自定义提示框（设备不支持的网络类型视为未连接）
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					SelfDialog alertDialog= new SelfDialog.Builder(LeaveActivity.this)
							.setTitle("网络提醒")
							.setMessage("网络断开，请退出程序")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 清空Activity栈
									ActivityStack.finishAll();
								}
							})
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 跳转到系统设置界面
									Intent intent = new Intent(Settings.ACTION_SETTINGS);  
									startActivity(intent);
								}
							})
							.create();
					// Dialog width is 80% of the display width, truncated to int: a
					// 1080-pixel-wide display gives 864; height wraps content.
					int width = getWindowManager().getDefaultDisplay().getWidth();
					alertDialog.getWindow().setLayout((int) (width*0.8),LinearLayout.LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			} else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
				// The type extra picks which dot to raise; the flag is written as well as the view
				// so that onResume and later instances keep showing it. Dots are only switched on
				// here, and other type values are ignored.
				if (intent.getStringExtra("type").equals("leave_success")) {
					JpushApplication.leaveCircle_success = 1;
					ivLeavePass_Circle.setVisibility(View.VISIBLE);
				} else if (intent.getStringExtra("type").equals("leave_fail")) {
					JpushApplication.leaveCircle_fail = 1; 
					ivLeaveReject_Circle.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

}
