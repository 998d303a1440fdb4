/*
 * Keeps a static list of open activities so that finishAll can finish each one and then kill the
 * process. exit adds a press-back-twice-to-quit rule on top of it. The list holds only the
 * activities passed to addActivity and not yet removed.
 */
package cn.talletec.attendance.time;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.talletec.attendance.constants.Constants;

/**
 * 保存打开的界面，用于一次关闭全部界面退出程序
 */
public class ActivityStack {

	private static List<Activity> activities = new ArrayList<Activity>();
	// 上次按返回键的时间
	private static long exitTime = 0;

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// 关闭所有界面并结束程序
	public static void finishAll() {
		// Iterates over a copy so the loop is not disturbed if finishing an activity leads to
		// removeActivity being called on the list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 2秒内再按一次返回键退出程序
	public static boolean exit(int keyCode, KeyEvent event, Activity activity) {
		// Example: a first press at 10000 ms shows the toast and stores 10000. A press at 11500
		// (1500 ms later) quits, while one at 12500 only shows the toast again. Because exitTime
		// starts at 0, the first press shows the toast.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(activity.getApplicationContext(), Constants.QUIT,
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finishAll();
		}
		// Returns true in both branches, so the caller can report the back key as consumed.
		return true;
	}
}
