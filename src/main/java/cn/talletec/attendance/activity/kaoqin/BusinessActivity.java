/*
 * Hub screen for business-trip requests: each row opens a list or form with
 * startActivityForResult. Request code 24 serves new trips from two entry points, 25 pending, 26
 * passed, 11 rejected and 12 invalid. Two badge images mark unseen passed or rejected trips. They
 * follow the static flags tripCircle_success and tripCircle_fail in JpushApplication: init and
 * onResume read these flags, and the inner receiver sets them to 1 when a
 * "cn.talletec.attendance.circle" broadcast arrives. The same receiver watches connectivity. When
 * neither mobile nor Wi-Fi is connected, it shows a dialog that either quits every activity or
 * opens system settings.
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
import android.view.Display;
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
 * 
 *出差申请界面
 */
public class BusinessActivity extends Activity {
	private RelativeLayout btnLeft1;
	private TextView tvTitle1;
	private RelativeLayout rlWait,rlPass,rlReject,rlInvalid,rlNewBusiness;
	private RelativeLayout addBusiness;
	private ImageView ivBusinessPass_Circle,ivBusinessReject_Circle;	 
    /**
     * One receiver serves both the badge broadcast and connectivity changes. It is registered in
     * init and unregistered in onDestroy.
     */
    private CircleBroadcastReceiver netRecriver;    

	/**
	 * Re-reads the badge flags each time the screen comes back to the front, so a flag changed
	 * while another screen was showing is reflected here. Only the values 1 and 0 change
	 * visibility; any other value leaves the badge as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (JpushApplication.tripCircle_success==1) {
			ivBusinessPass_Circle.setVisibility(View.VISIBLE);
		}else if (JpushApplication.tripCircle_success==0) {
			ivBusinessPass_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.tripCircle_fail==1) {
			ivBusinessReject_Circle.setVisibility(View.VISIBLE);
		}else if (JpushApplication.tripCircle_fail==0) {
			ivBusinessReject_Circle.setVisibility(View.GONE);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		new SetScreenOrient(this).setVerticalScreen();;
		setContentView(R.layout.business_activity);		
		init();
		ActivityStack.addActivity(this);
		
		// Back returns RESULT_OK with an empty intent and closes the screen.
		btnLeft1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent data=new Intent();
				setResult(RESULT_OK,data);
				finish();				
			}
		});
		
		// This opens the same form as rlNewBusiness, under the same request code 24.
		addBusiness.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), AddBusinessActivity.class);
				startActivityForResult(intent, 24);
			}
		});
		
		rlNewBusiness.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), AddBusinessActivity.class);
				startActivityForResult(intent, 24);				
			}
		});
		
		rlWait.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MyBusinessApplyActivity.class);
				startActivityForResult(intent, 25);				
			}
		});
		
		rlPass.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MyBusinessActivity.class);
				startActivityForResult(intent, 26);				
			}
		});
		
		rlReject.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), BusinessRejectActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		
		rlInvalid.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), BusinessInvalidActivity.class);
				startActivityForResult(intent, 12);
			}
		});
	}

	/**
	 * Every request code falls through to default, so returned results are ignored; the badges are
	 * refreshed in onResume instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}
	
	/**
	 * Registers the receiver before the badge views are looked up. Broadcasts are delivered on the
	 * main thread, and init also runs there, so onReceive cannot run until init has returned.
	 */
	private void init(){
		netRecriver=new CircleBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("cn.talletec.attendance.circle");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		
		ivBusinessPass_Circle=(ImageView) findViewById(R.id.ivBusinessPass_Circle);
		ivBusinessReject_Circle=(ImageView) findViewById(R.id.ivBusinessReject_Circle);		
		// Sets the starting badge state; onResume, which follows onCreate, applies the same rule
		// again.
		if (JpushApplication.tripCircle_success==1) {
			ivBusinessPass_Circle.setVisibility(View.VISIBLE);
		}else if (JpushApplication.tripCircle_success==0) {
			ivBusinessPass_Circle.setVisibility(View.GONE);
		}
		if (JpushApplication.tripCircle_fail==1) {
			ivBusinessReject_Circle.setVisibility(View.VISIBLE);
		}else if (JpushApplication.tripCircle_fail==0) {
			ivBusinessReject_Circle.setVisibility(View.GONE);
		}
		btnLeft1=(RelativeLayout) findViewById(R.id.btnLeft1);
		tvTitle1=(TextView) findViewById(R.id.tvTitle1);
		tvTitle1.setText("出差");
		// The add button is found under the id rl_addLeave1.
		addBusiness=(RelativeLayout) findViewById(R.id.rl_addLeave1);
		rlWait=(RelativeLayout) findViewById(R.id.rlBusinessApply);
		rlPass=(RelativeLayout) findViewById(R.id.rlPass);
		rlReject=(RelativeLayout) findViewById(R.id.rlReject);
		rlInvalid=(RelativeLayout) findViewById(R.id.rlInvalid);
		rlNewBusiness=(RelativeLayout) findViewById(R.id.rlNewBusiness);
	}
	
	/**
	 * Inner (non-static) class, so it can reach the badge views, getWindowManager and
	 * startActivity of the enclosing activity.
	 */
	class CircleBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Counts the device as offline only when both mobile and Wi-Fi are absent or
				// disconnected; other network types are not checked. A fresh dialog is built on
				// every such broadcast.
				if ((mobNetInfo==null||!mobNetInfo.isConnected())&&(wifiNetInfo==null||!wifiNetInfo.isConnected())) {
					SelfDialog alertDialog = new SelfDialog.Builder(BusinessActivity.this)
					.setTitle("网络提醒")
					.setMessage("网络断开，请退出程序")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// "确定" dismisses the dialog and finishes every activity held in
							// ActivityStack.
							ActivityStack.finishAll();
						}
					}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// "设置" opens system settings and leaves the dialog open.
							Intent i=new Intent(Settings.ACTION_SETTINGS);
							startActivity(i);
						}
					}).create();
					Display display = getWindowManager().getDefaultDisplay();
					// Dialog width is 80 % of the display width, cut to an int; for example, 1080
					// px gives 864 px. Height wraps its content.
					alertDialog.getWindow().setLayout((int) (display.getWidth()*0.8), LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			}else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
				 // "trip_success" sets the success flag and shows the pass badge, "trip_fail" does
				 // the same for rejections, and any other type is ignored. The flag stays at 1
				 // after this screen is gone.
				 if (intent.getStringExtra("type").equals("trip_success")) {
					 JpushApplication.tripCircle_success=1;
					 ivBusinessPass_Circle.setVisibility(View.VISIBLE);
				 }else if (intent.getStringExtra("type").equals("trip_fail")) {
					 JpushApplication.tripCircle_fail=1;
					 ivBusinessReject_Circle.setVisibility(View.VISIBLE);
				}
			}
		}		
	}
	
}
