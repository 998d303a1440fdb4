/*
 * Menu screen for trip approval, with entries for the waiting and passed lists; each is opened for
 * a result with request codes 9 and 10. A red-dot image mirrors the static
 * JpushApplication.tripCircle_approve flag. init and onResume set the dot's visibility from the
 * flag, and the inner receiver sets the flag and shows the dot when a circle broadcast of type
 * trip_approve arrives. The same receiver watches connectivity changes and, when neither mobile
 * nor Wi-Fi is connected, offers to quit all activities or open system settings.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

/**
 * 出差审批
 *
 */
public class ApprovalBusinessActivity extends Activity {
	private TextView tvTitle;
	private RelativeLayout btnLeft;
	private RelativeLayout rlWait,rlPass;
	private ImageView ivLeaveWaitApproval_Circle;
	private CircleBroadcastReceiver circleBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(ApprovalBusinessActivity.this).setVerticalScreen();
		setContentView(R.layout.approval_leave_activity);
		init();
		btnLeft.setOnClickListener(new View.OnClickListener() {//返回按钮监听
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ApprovalBusinessActivity.this.setResult(RESULT_OK, intent);
				ApprovalBusinessActivity.this.finish();
			}
		});
		rlWait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApprovalBusinessWaitActivity.class);
				ApprovalBusinessActivity.this.startActivityForResult(intent, 9);
			}
		});
		rlPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ApprovalBusinessPassActivity.class);
				ApprovalBusinessActivity.this.startActivityForResult(intent, 10);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(circleBroadcastReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume because the flag is static and can change while another screen is
		// in front. Values other than 1 and 0 leave the dot as it was.
		if(JpushApplication.tripCircle_approve == 1){
			ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
		}else if(JpushApplication.tripCircle_approve == 0){
			ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 9 and 10 are ignored. The dot is refreshed by onResume, which
		// runs when the child screen closes.
		switch (requestCode) {
		default:
			break;
		}
	}
	/*数据初始化*/  
	private void init() {
		//获取各个控件视图
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("出差审批");
		rlWait = (RelativeLayout) findViewById(R.id.rlWait);//待审批
		rlPass = (RelativeLayout) findViewById(R.id.rlPass);//通过列表
		ivLeaveWaitApproval_Circle = (ImageView) findViewById(R.id.ivLeaveWaitApproval_Circle);
		circleBroadcastReceiver = new CircleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The custom action carries red-dot updates. CONNECTIVITY_ACTION shares the same receiver,
		// so onReceive branches on the action.
		intentFilter.addAction("cn.talletec.attendance.circle"); 
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(circleBroadcastReceiver, intentFilter);
		
		if(JpushApplication.tripCircle_approve == 1){
			ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
		}else if(JpushApplication.tripCircle_approve == 0){
			ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
		}
	}
	class CircleBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//更改网络状态
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Calls the activity's getSystemService, which the receiver can reach because it
				// is a non-static inner class.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能没有某种网络，此时对应的NetworkInfo为null
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					// Reached only when both network types are absent or disconnected. For
					// example, with Wi-Fi off and no mobile network the dialog appears, while
					// either one being connected skips it. Each such broadcast builds a new
					// dialog.
					SelfDialog alertDialog = new SelfDialog.Builder(ApprovalBusinessActivity.this)
					.setTitle("网络提醒")
					.setMessage("网络断开，请退出程序")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Dismisses the dialog, then finishes every activity in ActivityStack
							// to quit the app.
							dialog.dismiss();
							// 退出程序
							ActivityStack.finishAll();
						}
					})
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 跳转到设置界面
							Intent intent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					}).create();
					int width = getWindowManager().getDefaultDisplay()
							.getWidth();
					// The dialog takes 80% of the screen width, truncated to an int: a 1080-pixel
					// display gives 864 pixels. The height wraps the content. The layout is set
					// after create and before show.
					alertDialog.getWindow().setLayout((int) (width * 0.8),
							LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			}else if(intent.getAction().equals(
					"cn.talletec.attendance.circle")){//判断是谁发过来的
				// A missing type extra would throw on equals. Any type other than trip_approve is
				// ignored here.
				String broadCastType = intent.getStringExtra("type");//红点类型
				if(broadCastType.equals("trip_approve")){//出差接收到的广播
					// Setting the static flag as well as the view keeps the dot visible when
					// onResume re-reads the flag later.
					JpushApplication.tripCircle_approve = 1;
					ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
}
