/*
 * Alarm receiver for the clock-in reminder. Its remind method is also used by AlarmOffReceiver; it
 * shows a toast, then plays a sound and vibrates according to the soundStatus and shakeStatus
 * settings.
 */
package cn.talletec.attendance.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.Toast;

import cn.talletec.attendance.R;
import cn.talletec.attendance.time.OperateInfo;

/**
 * 上班打卡提醒闹钟
 * */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		remind(context, "上班打卡提醒：该签到了");
	}

	/**
	 * 按设置的声音和震动提醒用户
	 * */
	static void remind(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		// Only the exact value "1" turns on sound, and the same holds for shakeStatus below.
		if (OperateInfo.getInfo(context).get("soundStatus").equals("1")) {
			MediaPlayer mp = MediaPlayer.create(context, R.raw.checksound);
			mp.start();
		}
		if (OperateInfo.getInfo(context).get("shakeStatus").equals("1")) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {0, 1000} with repeat -1: start at once, vibrate for one second, do not
			// repeat.
			vibrator.vibrate(new long[] { 0, 1000 }, -1);
		}
	}
}
