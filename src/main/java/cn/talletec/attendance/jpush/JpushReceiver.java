/*
 * Handles JPush custom messages: it parses the extra JSON, reads its "type" and sets the matching
 * JpushApplication flag to 1. When into_flag is true it also sends the local
 * "cn.talletec.attendance.circle" broadcast with that type, so open screens redraw their dots at
 * once.
 */
package cn.talletec.attendance.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义消息接收器：按附加字段里的type（meeting、leave_success、place等）记下小红点标志，
 * 主页面已打开时再发成小红点广播，页面立即显示；否则页面打开时显示
 * */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type;
		try {
			// A malformed extra or one without "type" throws JSONException, and the message is
			// dropped before any flag changes.
			type = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// A type not listed here sets no flag but still reaches the broadcast below.
		if (type.equals("meeting")) {
			JpushApplication.meetingCircle = 1;
		} else if (type.equals("meeting_cancel")) {
			JpushApplication.meeting_cancelCircle = 1;
		} else if (type.equals("leave_success")) {
			JpushApplication.leaveCircle_success = 1;
		} else if (type.equals("leave_fail")) {
			JpushApplication.leaveCircle_fail = 1;
		} else if (type.equals("leave_approve")) {
			JpushApplication.leaveCircle_approve = 1;
		} else if (type.equals("overtime_success")) {
			JpushApplication.overtimeCircle_success = 1;
		} else if (type.equals("overtime_fail")) {
			JpushApplication.overtimeCircle_fail = 1;
		} else if (type.equals("overtime_approve")) {
			JpushApplication.overtimeCircle_approve = 1;
		} else if (type.equals("trip_success")) {
			JpushApplication.tripCircle_success = 1;
		} else if (type.equals("trip_fail")) {
			JpushApplication.tripCircle_fail = 1;
		} else if (type.equals("trip_approve")) {
			JpushApplication.tripCircle_approve = 1;
		} else if (type.equals("place")) {
			JpushApplication.placeCircle = 1;
		}
		// When into_flag is false no broadcast goes out; screens pick the flags up the next time
		// they read them, for example MoreFragment.onResume.
		if (JpushApplication.into_flag) {
			// 主页面和打开的页面收到广播，显示小红点
			Intent circle = new Intent("cn.talletec.attendance.circle");
			circle.putExtra("type", type);
			context.sendBroadcast(circle);
		}
	}
}
