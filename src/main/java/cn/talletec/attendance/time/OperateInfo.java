/*
 * Reads and writes the app's login, location, reminder and display settings, all stored as strings
 * in the default SharedPreferences. getInfo takes a snapshot of every key it knows into a new
 * HashMap and fills in a hard-coded default for any key never written. Each setter writes one or a
 * few of those same keys through an Editor and commits synchronously. Setters and getInfo share
 * state only through the preferences file, so a write shows up in the next getInfo call but not in
 * maps already returned. Some setters return the commit result and the rest discard it.
 */
package cn.talletec.attendance.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class OperateInfo {

	// 用于获取存储在本地的数据
	public static HashMap<String, String> getInfo(Context context) {
		// Each call opens the same default preferences and builds a fresh map, so editing the
		// returned map never changes what is stored.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// getInfo never returns null for these keys, but a stored value and a default look the
		// same. For example, an unset user_id, token or phoneNumber all come back as "1".
		hashMap.put("user_id", info.getString("user_id", "1"));
		// An unset userState comes back as an empty string. SelfStart writes "2" here before
		// restarting the app.
		hashMap.put("userState", info.getString("userState", ""));// 是否登陆
		hashMap.put("token", info.getString("token", "1"));
		hashMap.put("phoneNumber", info.getString("phoneNumber", "1"));
		hashMap.put("district", info.getString("district", "北京"));// 签到城市
		// These fixed coordinate strings are returned until setItudeAddress stores real ones.
		// Callers that parse them as numbers get this fixed point on first run.
		hashMap.put("latitude", info.getString("latitude", "31.264173"));// 公司纬度
		hashMap.put("longitude", info.getString("longitude", "120.744685"));// 公司经度
		hashMap.put("address", info.getString("address", "北京"));
		hashMap.put("user_name", info.getString("user_name", "某某"));// 用户昵称
		// Times are kept as "H:mm" text and are never parsed or checked here. setOnOffStart writes
		// on_end and off_start together.
		hashMap.put("on_end", info.getString("on_end", "8:00"));// 上午上班结束时间
		hashMap.put("off_start", info.getString("off_start", "18:00"));// 下午下班开始时间
		hashMap.put("soundStatus", info.getString("soundStatus", "1"));// 声音状态默认为打开
		hashMap.put("shakeStatus", info.getString("shakeStatus", "2"));// 震动状态默认为关闭
		hashMap.put("isFirst", info.getString("isFirst", "1"));
		hashMap.put("receiveSwitchStatus",
				info.getString("receiveSwitchStatus", "1"));// 接收开关状态默认为打开
		hashMap.put("nodisturbStatus", info.getString("nodisturbStatus", "1"));// 勿扰开关状态默认为打开
		hashMap.put("sendleaveStatus", info.getString("sendleaveStatus", "1"));// 接收请假状态默认为打开
		hashMap.put("sendovertimeStatus",
				info.getString("sendovertimeStatus", "1"));// 接收加班状态默认为打开
		hashMap.put("sendevectionStatus",
				info.getString("sendevectionStatus", "1"));// 接收出差状态默认为打开
		hashMap.put("sendlocalStatus", info.getString("sendlocalStatus", "1"));// 接收外出状态默认为打开
		hashMap.put("sendmeetingStatus",
				info.getString("sendmeetingStatus", "1"));// 接收会议状态默认为打开
		// startTime and endTime are read as plain text. Nothing here checks that one comes before
		// the other.
		hashMap.put("startTime", info.getString("startTime", "9:00"));// 勿扰开始时间
		hashMap.put("endTime", info.getString("endTime", "5:00"));// 勿扰结束时间
		hashMap.put("ontime_iconId", info.getString("ontime_iconId", "0"));// 上班提醒标识
		hashMap.put("offtime_iconId", info.getString("offtime_iconId", "0"));// 下班提醒标识
		hashMap.put("on_time", info.getString("on_time", "8:00"));
		hashMap.put("off_time", info.getString("off_time", "18:00"));
		// on_time1 and off_time1 default to display text rather than a time, so callers must not
		// assume these values parse as times.
		hashMap.put("on_time1", info.getString("on_time1", "不提醒"));
		hashMap.put("off_time1", info.getString("off_time1", "不提醒"));
		hashMap.put("ImageUrl", info.getString("ImageUrl", ""));// 头像
		hashMap.put("is_approver", info.getString("is_approver", "0"));//审批人
		hashMap.put("company_id", info.getString("company_id", "1"));// 公司id
		hashMap.put("company", info.getString("company", "1"));// 公司名称
		// Reads as "1.0" until saveVersion stores a version.
		hashMap.put("version", info.getString("version", "1.0"));// 当前版本号
		hashMap.put("gender", info.getString("gender", "male"));// 性别
		hashMap.put("is_photo", info.getString("is_photo", "0"));// 照片是否显示
		hashMap.put("is_remark", info.getString("is_remark", "0"));
		hashMap.put("type_kq", info.getString("type_kq", "1"));
		// Only the keys listed above are returned. A key written by other code under a different
		// name never appears in this map.
		return hashMap;
	}

	/**
	 * Writes all three login keys in one Editor, so one commit stores them together. The result is
	 * a boxed Boolean, while setCompany and similar setters return a primitive boolean.
	 */
	public static Boolean setInfo(Context context, String userState,
			String token, String phoneNumber) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("userState", userState);
		editor.putString("token", token);
		editor.putString("phoneNumber", phoneNumber);
		// commit writes synchronously on the calling thread. It returns true on success and false
		// if the write failed.
		return editor.commit();
	}

	// 更新本地登陆状态
	public static Boolean setUserState(Context context, String userState) {
		// SelfStart calls this with "2" just before it schedules the restart.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("userState", userState);
		return editor.commit();
	}

	/**
	 * Replaces the user_id that getInfo otherwise reports as "1". The commit result is returned so
	 * the caller can detect a failed write.
	 */
	public static Boolean setUser_id(Context context, String user_id) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("user_id", user_id);
		return editor.commit();
	}

	// 保存地理定位的城市
	public static void setDistrict(Context context, String district) {
		// The commit result is dropped, so a failed write goes unnoticed and getInfo keeps
		// returning the old or default district.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("district", district);
		editor.commit();
	}

	// 保存头像的Url
	public static void setUserImage(Context context, String ImageUrl) {
		// Stores the URL string as given. getInfo reports an empty string until this runs.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("ImageUrl", ImageUrl);
		editor.commit();
	}

	// 保存用户名
	public static void setUserName(Context context, String user_Name) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("user_name", user_Name);
		editor.commit();
	}

	// 保存经纬度和地址的信息
	public static void setItudeAddress(Context context, String latitude,
			String longitude, String address) {
		// All three location keys go through one Editor and one commit, so latitude, longitude and
		// address are stored together rather than in separate writes.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		editor.putString("address", address);
		editor.commit();
	}

	// 下班上班打卡时间数据的录入功能
	public static void setOnOffStart(Context context, String onend,
			String offstart) {
		// Both times go in one commit. They are read back under on_end and off_start, which are
		// separate from on_time and off_time.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("on_end", onend);
		editor.putString("off_start", offstart);
		editor.commit();
	}

	/* 设置声音提醒的相关状态 */
	public static void setSoundStatus(Context context, String status) {
		// The status is stored as given. Nothing here checks the value against the "1" and "2"
		// defaults that getInfo uses.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("soundStatus", status);
		editor.commit();
	}

	/* 设置震动提醒的相关状态 */
	public static void setShakeStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("shakeStatus", status);
		editor.commit();
	}

	/**
	 * getInfo reports "1" until this stores a different value.
	 */
	public static void setIsFirst(Context context, String isFirst) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("isFirst", isFirst);
		editor.commit();
	}

	/* 接收消息开关的设置 */
	public static void setReceiveSwitchStatus(Context context, String status) {
		// Like the other switch setters, this overwrites a single key and does not report whether
		// the commit worked.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("receiveSwitchStatus", status);
		editor.commit();
	}

	/* 勿扰开关的设置 */
	public static void setNodisturbStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("nodisturbStatus", status);
		editor.commit();
	}

	/***************** 勿扰特例 ***********************/
	/* 请假提醒的开关的设置 */
	public static void setSendLeaveStatus(Context context, String status) {
		// Each setter from here to setSendMeetingStatus writes its own key, and getInfo reads each
		// one back with a default of "1".
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("sendleaveStatus", status);
		editor.commit();
	}

	/* 加班提醒的开关的设置 */
	public static void setSendOvertimeStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("sendovertimeStatus", status);
		editor.commit();
	}

	/* 出差提醒的开关的设置 */
	public static void setSendEvectionStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("sendevectionStatus", status);
		editor.commit();
	}

	/* 外出提醒的开关的设置 */
	public static void setSendLocalStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("sendlocalStatus", status);
		editor.commit();
	}

	/* 会议提醒的开关的设置 */
	public static void setSendMeetingStatus(Context context, String status) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("sendmeetingStatus", status);
		editor.commit();
	}

	/***************** 提醒时间 ***********************/
	/* 勿扰开始时间设置 */
	public static void setStartTime(Context context, String startTime) {
		// Stored as free text. A badly formatted time is saved unchanged and returned unchanged by
		// getInfo.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("startTime", startTime);
		editor.commit();
	}

	/* 勿扰结束时间设置 */
	public static void setEndTime(Context context, String endTime) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("endTime", endTime);
		editor.commit();
	}

	/* 设置上班提醒的统一的标识 */
	public static void setOnTimeTiXing(Context context, String ontime_iconId) {
		// Read back under ontime_iconId with a default of "0".
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("ontime_iconId", ontime_iconId);
		editor.commit();
	}

	/* 设置下班提醒的统一的标识 */
	public static void setOffTimeTiXing(Context context, String offtime_iconId) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("offtime_iconId", offtime_iconId);
		editor.commit();
	}
	/* 设置公司 */
	public static boolean setCompany(Context context, String company) {
		// company and company_id are separate keys with separate commits. A caller that needs both
		// saved must check both return values.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("company",company);
		return editor.commit();
	}

	/* 设置公司id */
	public static boolean setCompany_id(Context context, String company_id) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("company_id",company_id);
		return editor.commit();
	}
	/* 设置审批人 */
	public static boolean setIs_approver(Context context, String is_approver) {
		// getInfo reports "0" for is_approver until this runs.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("is_approver",is_approver);
		return editor.commit();
	}

	/* 保存当前版本号信息 */
	public static void saveVersion(Context context, String version) {
		// Overwrites the version that getInfo otherwise reports as "1.0".
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("version", version);
		editor.commit();
	}

	/* 保存性别信息 */
	public static void saveGender(Context context, String gender) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("gender", gender);
		editor.commit();
	}
	
	/* 保存照片是否显示信息 */
	public static void saveIsPhoto(Context context, String isPhoto) {
		// is_photo and is_remark both default to "0" in getInfo.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("is_photo", isPhoto);
		editor.commit();
	}
	
	/* 保存备注是否显示信息 */
	public static void saveIsRemark(Context context, String isRemark) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("is_remark", isRemark);
		editor.commit();
	}
	
	/* 保存上班时间信息 */
	public static void saveOnTime(Context context, String OnTime) {
		// Writes on_time, which is read separately from on_end and on_time1.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("on_time", OnTime);
		editor.commit();
	}
	
	/* 保存下班时间信息 */
	public static void saveOffTime(Context context, String offTime) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("off_time", offTime);
		editor.commit();
	}
	
	/* 保存上班1信息 */
	public static void saveOnTime1(Context context, String OnTime1) {
		// Overwrites the on_time1 text whose default is a display string rather than a time.
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("on_time1", OnTime1);
		editor.commit();
	}
	
	/* 保存下班1信息 */
	public static void saveOffTime1(Context context, String offTime1) {
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("off_time1", offTime1);
		editor.commit();
	}
	/* 保存考勤的类型信息 */
	public static void saveKqType(Context context, String typeKq) {
		// Stored under type_kq, which getInfo reads with a default of "1".
		SharedPreferences info = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = info.edit();
		editor.putString("type_kq", typeKq);
		editor.commit();
	}

}
