/*
 * Builds an AlertDialog with a DatePicker above a TimePicker and uses the picked "yyyy-MM-dd
 * HH:mm" value in three ways. It can set a start time and push the end time an hour later when
 * needed, set an end time that must come after the start, or set a meeting reminder that is
 * returned to the calling activity. showDialog seeds the pickers from initDateTime or from the
 * current time and stores them in fields, and getDateTime reads those fields when the positive
 * button is pressed. Each instance therefore serves one open dialog at a time. Comparisons go
 * through TimeFormat.getStringToDate, which gives 0 for text it cannot parse.
 */
package cn.talletec.attendance.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import cn.talletec.attendance.R;

/**
 * 日期时间选择对话框，选出的时间格式为 yyyy-MM-dd HH:mm
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	/**
	 * Optional initial value in yyyy-MM-dd HH:mm; null or unparsable text makes the pickers start
	 * at the current time.
	 */
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickDialogUtil(Activity activity) {
		this(activity, null);
	}

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	// 选择开始时间，结束时间不晚于开始时间时把结束时间改为开始后一小时
	public AlertDialog startDateTimePicKDialog(final TextView start,
			final TextView end) {
		return showDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time = getDateTime();
				long startTime = TimeFormat.getStringToDate(time);
				start.setText(time);
				// Unparsable end text gives 0, which counts as not later, so it is replaced too.
				// startTime/1000 turns milliseconds into the seconds TransformUnixNew expects, and
				// +3600 adds one hour: picking 09:30 against an end of 09:00 sets the end to
				// 10:30.
				if (TimeFormat.getStringToDate(end.getText().toString()) <= startTime) {
					end.setText(TimeFormat.TransformUnixNew(String
							.valueOf(startTime / 1000 + 3600)));
				}
			}
		});
	}

	// 选择结束时间，须晚于开始时间
	public AlertDialog endDateTimePicKDialog(final TextView end,
			final TextView start) {
		return showDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time = getDateTime();
				// Equal times are rejected; unparsable start text gives 0, so any picked time is
				// then accepted.
				if (TimeFormat.getStringToDate(time) > TimeFormat
						.getStringToDate(start.getText().toString())) {
					end.setText(time);
				} else {
					Toast.makeText(activity, "结束时间不能早于开始时间",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 自定义会议提醒时间：须晚于现在、早于会议开始，否则返回空串；结果作为"提醒"返回上一界面
	public AlertDialog startDateTimePicKDialog(final String meetingStart,
			String meetingEnd, final TextView showTime) {
		return showDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time = getDateTime();
				long remind = TimeFormat.getStringToDate(time);
				// The reminder must be strictly after now and strictly before the meeting start,
				// otherwise an empty string is used; if meetingStart cannot be parsed it gives 0
				// and every choice becomes empty.
				if (remind <= System.currentTimeMillis()
						|| remind >= TimeFormat.getStringToDate(meetingStart)) {
					time = "";
				}
				showTime.setText(time);
				Intent intent = new Intent();
				intent.putExtra("提醒", time);
				// RESULT_OK is set even when the reminder is empty, and the calling activity is
				// closed.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});
	}

	private AlertDialog showDialog(DialogInterface.OnClickListener onSet) {
		Calendar calendar = Calendar.getInstance();
		long init = initDateTime == null ? 0 : TimeFormat
				.getStringToDate(initDateTime);
		// Parse failure also gives 0, so bad initial text falls back to the current time.
		if (init > 0) {
			calendar.setTimeInMillis(init);
		}
		datePicker = new DatePicker(activity);
		datePicker.setId(R.id.datepicker);
		// The month is 0-based, as in Calendar; getDateTime adds 1 back.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(activity);
		timePicker.setId(R.id.timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The ScrollView lets both pickers be scrolled into reach when the screen is too short for
		// them.
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout);
		return new AlertDialog.Builder(activity).setTitle("选择时间")
				.setView(scrollView).setPositiveButton("设置", onSet)
				.setNegativeButton("取消", null).show();
	}

	private String getDateTime() {
		// Example: month index 0, day 5, hour 9, minute 7 become "-01-05 09:07" after the
		// four-digit year.
		return new TimeFormat().formatDateTime(datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth())
				+ " "
				+ new TimeFormat().formatHourTime(timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
	}
}
