/*
 * Converts between server Unix timestamps in seconds (passed as decimal strings), millisecond
 * values and display strings. Each format or parse builds a new SimpleDateFormat with the default
 * locale and time zone, so results follow the device settings. The parsing methods return 0 for
 * text that does not match their pattern.
 */
package cn.talletec.attendance.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式转换，服务器的时间是以秒为单位的unix时间戳
 */
public class TimeFormat {

	/**
	 * Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private static long unix(String seconds) {
		// Seconds to milliseconds, e.g. "60" gives 60000; non-numeric text throws
		// NumberFormatException, which is not caught.
		return Long.parseLong(seconds) * 1000;
	}

	// unix时间戳转 yyyy-MM-dd HH:mm:ss
	public static String TransformUnixFull(String seconds) {
		return format("yyyy-MM-dd HH:mm:ss", unix(seconds));
	}

	// unix时间戳转 yyyy-MM-dd
	public static String TransformUnix(String seconds) {
		return format("yyyy-MM-dd", unix(seconds));
	}

	// unix时间戳转 yyyy-MM-dd HH:mm
	public static String TransformUnixNew(String seconds) {
		return format("yyyy-MM-dd HH:mm", unix(seconds));
	}

	// unix时间戳转 HH:mm
	public static String TransformUnixNewHM(String seconds) {
		return format("HH:mm", unix(seconds));
	}

	// unix时间戳转 MM-dd HH:mm
	public static String TransformUnixNewMD(String seconds) {
		return format("MM-dd HH:mm", unix(seconds));
	}

	// unix时间戳对应的星期
	public static String changeweekOne(String seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unix(seconds));
		// Monday is 2, so index 1 gives 星期一.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	// 按给定格式把时间文字转为毫秒，无法解析时为0
	public static long transferDateToLong(String pattern, String time) {
		try {
			// Only ParseException is caught; non-matching text returns 0, which callers such as
			// DateTimePickDialogUtil treat as earlier than any real time.
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// yyyy-MM-dd HH:mm 转毫秒
	public static long getStringToDate(String time) {
		return transferDateToLong("yyyy-MM-dd HH:mm", time);
	}

	// yyyy-MM-dd HH:mm 转毫秒
	public static long TransFormLong(String time) {
		return getStringToDate(time);
	}

	// yyyy-MM-dd 转毫秒
	public static long getStringToDating(String time) {
		return transferDateToLong("yyyy-MM-dd", time);
	}

	// 毫秒转 yyyy-MM-dd
	public static String getDateToString(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	// 毫秒转 HH:mm
	public static String getTimeToString(long millis) {
		return format("HH:mm", millis);
	}

	// 当前日期 yyyy-MM-dd
	public static String getCurrentDate() {
		return getDateToString(System.currentTimeMillis());
	}

	// 当前年份 yyyy
	public static String getCurrentYear() {
		return format("yyyy", System.currentTimeMillis());
	}

	// 当前时间的unix时间戳(秒)
	public static String getCurrentDatingNew() {
		// Integer division drops the milliseconds.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// 年月日拼成 yyyy-MM-dd，月份从1开始
	public String formatDateTime(int year, int month, int day) {
		// Month is 1-based here, so callers holding a DatePicker month must add 1; for example,
		// month 3 and day 7 give "-03-07" after the year.
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	// 时分拼成 HH:mm
	public String formatHourTime(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}
}
