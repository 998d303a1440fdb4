/*
 * Restarts the app. After a 500 ms delay it marks userState "2", sets an alarm to open
 * WelcomeActivity one second later, then finishes every activity that ActivityStack tracks. new
 * Handler() binds to the thread that calls StartApp, so that thread needs a Looper.
 */
package cn.talletec.attendance.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.talletec.attendance.WelcomeActivity;

/**
 * <br>
 * 类描述: 用于 重新启动APP<br>
 */
public class SelfStart {
	
	private Context  context;
	public SelfStart(Context context){
		this.context = context;
	}
	public void  StartApp(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				OperateInfo.setUserState(context, "2");
				Intent   intent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
				PendingIntent restartIntent = PendingIntent
						.getActivity(context.getApplicationContext(), 0, intent,
								Intent.FLAG_ACTIVITY_NEW_TASK);
				//退出程序
				AlarmManager mgr = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake the device. Finishing the activities
				// first and then having the alarm launch WelcomeActivity produces the restart.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,restartIntent); // 1秒钟后重启应用
				ActivityStack.finishAll();
			}
		}, 500);
	}

}
