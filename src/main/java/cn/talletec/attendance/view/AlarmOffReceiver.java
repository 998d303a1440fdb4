/*
 * Fires the clock-out reminder by passing its text to AlarmReceiver.remind, which handles the
 * toast, sound and vibration.
 */
package cn.talletec.attendance.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 下班打卡提醒闹钟
 * */
public class AlarmOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmReceiver.remind(context, "下班打卡提醒：该签退了");
	}
}
