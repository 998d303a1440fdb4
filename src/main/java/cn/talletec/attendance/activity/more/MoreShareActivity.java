/*
 * Shows the share layout in portrait and, while open, listens for connectivity changes through
 * NetBroadcastRecriver. It adds itself to ActivityStack on creation and removes itself on destroy.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

public class MoreShareActivity extends Activity {
	private RelativeLayout share_back_btn;
	private NetBroadcastRecriver netRecriver;	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(netRecriver);
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.share);		
		ActivityStack.addActivity(this);	
		//广播接收器
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
	}
}
