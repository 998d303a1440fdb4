/*
 * Wraps an Activity so its orientation can be fixed with SCREEN_ORIENTATION_NOSENSOR, which
 * ignores the orientation sensor.
 */
package cn.talletec.attendance.time;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class SetScreenOrient {
	
	private Activity  activity;
	
	public SetScreenOrient(Activity activity){
		this.activity = activity;
	}
	
	/**  设置垂直的屏幕效果 */
	public void setVerticalScreen(){
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
	}

}
