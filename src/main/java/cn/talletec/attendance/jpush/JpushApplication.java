/*
 * Application subclass that starts JPush and the global ImageLoader in onCreate, before any
 * activity is created. It also holds process-wide static state: into_flag, two avatar views and
 * one red-dot flag per push type. JpushReceiver sets the flags to 1, and screens such as
 * MoreFragment read them. The views are static so another page can update an avatar it does not
 * own.
 */
package cn.talletec.attendance.jpush;

import android.app.Application;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化极光推送和图片加载，保存各页面共用的小红点标志和头像控件
 * */
public class JpushApplication extends Application {
	// 是否已进入主页面
	public static boolean into_flag = false;
	// 考勤页和个人信息页的头像
	public static ImageView ivImage;
	public static ImageView person_imageview;
	// 小红点标志：1显示，0不显示
	public static int meetingCircle = 0;
	public static int meeting_cancelCircle = 0;
	public static int leaveCircle_approve = 0;
	public static int leaveCircle_fail = 0;
	public static int leaveCircle_success = 0;
	public static int overtimeCircle_approve = 0;
	public static int overtimeCircle_fail = 0;
	public static int overtimeCircle_success = 0;
	public static int tripCircle_approve = 0;
	public static int tripCircle_fail = 0;
	public static int tripCircle_success = 0;
	/**
	 * Drives the dot on MoreFragment's location row.
	 */
	public static int placeCircle = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		// 个人信息页面直接使用ImageLoader，需先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
