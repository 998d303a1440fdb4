/*
 * Listens for connectivity changes and, when neither the mobile nor the Wi-Fi network is
 * connected, shows a dialog offering to close every screen tracked by ActivityStack or to open
 * system settings. The stored Activity, not the broadcast's Context, supplies the system service
 * and hosts the dialog, so the receiver is tied to that Activity's lifetime.
 */
package cn.talletec.attendance.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.ViewGroup;

import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.view.SelfDialog;

/**
 * 网络异常广播接收器：流量和wifi都断开时提示退出程序或进入设置
 * */
public class NetBroadcastRecriver extends BroadcastReceiver {
	private Activity activity;

	public NetBroadcastRecriver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing NetworkInfo counts as disconnected; the dialog appears only when both types
		// are down.
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			SelfDialog alertDialog = new SelfDialog.Builder(activity)
					.setTitle("网络提醒").setMessage("网络断开，请退出程序")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 关闭软件
							ActivityStack.finishAll();
						}
					})
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent("android.settings.SETTINGS"));
						}
					}).create();
			// 让dialog窗口宽度为屏幕的80%
			Display d = activity.getWindowManager().getDefaultDisplay();
			// Example: a 1080-pixel-wide display gives an 864-pixel dialog; the int cast drops any
			// fraction.
			alertDialog.getWindow().setLayout((int) (d.getWidth() * 0.8),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.show();
		}
	}
}
