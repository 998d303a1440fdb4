/*
 * Shows the attendance_fail_dialog layout as a floating, centered window, 80% of the display's
 * height and 92% of its width, with the screen behind dimmed to half. It registers a connectivity
 * receiver and adds itself to ActivityStack in onCreate, and undoes both in onDestroy.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

public class OnTimeFailActivity extends Activity {
	
    private NetBroadcastRecriver netRecriver;//监听网络广播接收类
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		// This must be called before setContentView, because Android throws
		// AndroidRuntimeException if window features are requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_fail_dialog);
		//设置弹出框相对于屏幕的比例
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Sizes are truncated by the int cast; for example, a 1920×1080 display gives 1536 high
		// and 993 wide (1080 × 0.92 = 993.6).
		params.height = (int) (display.getHeight() * 0.8);
		params.width = (int) (display.getWidth() * 0.92);
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
		ActivityStack.addActivity(this);
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ActivityStack.removeActivity(OnTimeFailActivity.this);
    	// Matches the registerReceiver in onCreate; without it the receiver would leak when the
    	// window closes.
    	unregisterReceiver(netRecriver);
    }
}
