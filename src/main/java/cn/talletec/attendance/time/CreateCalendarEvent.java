/*
 * Adds an event with one reminder to the device calendar through the calendar content provider.
 * The constructor works out the reminder offset and queries the calendars table, first creating a
 * calendar when the table is empty. setCalendarEvent then takes the first calendar row from that
 * cursor, inserts the event, and inserts a reminder tied to the new event's id. The constructor
 * must therefore run before setCalendarEvent, because the cursor it keeps is where the calendar id
 * comes from.
 */
package cn.talletec.attendance.time;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import java.util.TimeZone;

public class CreateCalendarEvent {
	private String string;
	/**
	 * Cursor over the calendars table, opened in the constructor and read in setCalendarEvent.
	 */
	private Cursor userCursor;
	private Activity activity;
	private String theme;
	private String remark;
	private String startTime;
	private String endTime;
	private int warn;
	/**
	 * Reminder offset in minutes, used in place of warn when warn is -1.
	 */
	private int long_warn;
	private static String calanderURL = "content://com.android.calendar/calendars";
	private static String calanderEventURL = "content://com.android.calendar/events";
	private static String calanderRemiderURL = "content://com.android.calendar/reminders";

	public CreateCalendarEvent(Activity activity,String theme,String remark,String startTime,String endTime,int warn,String remind_time){
		this.activity = activity;
		this.theme =theme;
		this.remark = remark;
		this.startTime = startTime;
		this.endTime = endTime;
		// Example: a reminder time 30 minutes before the start gives a difference of 1,800,000,
		// which divided by 1000 and then by 60 is 30.
		if(warn == -1){
			//提醒类型为-1时按具体的提醒时间单独处理
			//日历中存的是以分钟为单位的提醒时间，因此需要将开始时间与提醒时间之差转换为分钟
			this.long_warn = (int) ((TimeFormat.getStringToDate(startTime) - TimeFormat.getStringToDate(remind_time))/1000/60);
			this.warn = -1;
		}else{
			this.warn = warn;
		}
		//得到用户所有的日历账户 
		userCursor = activity.getApplicationContext().getContentResolver() 
		.query(Uri.parse(calanderURL), null,null, null, null); 
		
		// After a calendar is inserted the table is queried again so the cursor sees the new row;
		// if that insert failed, the cursor can still be empty.
		if (userCursor.getCount() <= 0) { 
			initCalendars();
			userCursor = activity.getApplicationContext().getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
		} 
	}

	public Boolean setCalendarEvent(){
			try {
				//取第一个日历账户 
				userCursor.moveToFirst(); 
				// On an empty cursor this read throws, and the method returns false.
				String calId = userCursor.getString(userCursor.getColumnIndex("_id")); 

				//向指定的账户内插入事件信息 用来获得事件的ID
				ContentValues event = new ContentValues(); 
				event.put("title", theme); 
				event.put("description", remark); 
				event.put("calendar_id", calId); 
				//设置时间 
				event.put("dtstart", TimeFormat.getStringToDate(startTime)); 
				event.put("dtend", TimeFormat.getStringToDate(endTime)); 
				//设置警告 
				event.put("hasAlarm", 1); 
				event.put("hasAttendeeData", 1); 
				event.put("eventStatus", CalendarContract.Events.STATUS_CONFIRMED); 
				//设置默认时区 
				event.put("eventTimezone", "Asia/Beijing"); 

				// The event has to be inserted first: the provider returns the new row's URI, and
				// its last path segment is the event id that the reminder row needs.
				Uri newEvent = activity.getContentResolver().insert(Uri.parse(calanderEventURL), event); 
				long id = Long.parseLong(newEvent.getLastPathSegment()); 

				//向指定的账户内插入事件警告信息 
				ContentValues values = new ContentValues(); 

				//设置事件警告的ID 
				values.put("event_id", id); 
				//通知时刻 
				if(warn == -1){
					values.put("minutes", long_warn);
				}else{
					values.put("minutes", warn);
				}
				//提醒方式 
				values.put("method", CalendarContract.Reminders.METHOD_ALERT); 
				// If this insert fails, the event row already written stays in the calendar while
				// the method returns false.
				activity.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
				return true;
			} catch (Exception e) {
				return false;
			}
	}

	/* 
	   * 创建用户账户  
	   */ 
	  private Boolean initCalendars() { 
	    try { 
	    TimeZone timeZone = TimeZone.getDefault(); 
	    ContentValues value = new ContentValues(); 
	    value.put(Calendars.NAME, "yy"); 
	    value.put(Calendars.ACCOUNT_NAME, "calendar.user@attendance.example"); 
	    value.put(Calendars.ACCOUNT_TYPE, "com.android.exchange"); 
	    value.put(Calendars.CALENDAR_DISPLAY_NAME, "mytt"); 
	    value.put(Calendars.VISIBLE, 1); 
	    value.put(Calendars.CALENDAR_COLOR, -9206951); 
	    value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER); 
	    value.put(Calendars.SYNC_EVENTS, 1); 
	    value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID()); 
	    value.put(Calendars.OWNER_ACCOUNT, "calendar.owner@mail.example"); 
	    value.put(Calendars.CAN_ORGANIZER_RESPOND, 0); 

	    Uri calendarUri = CalendarContract.Calendars.CONTENT_URI; 
	    // The calendar is inserted through the sync-adapter form of the URI, with account name and
	    // type as query parameters, which the calendar provider requires when a calendar is
	    // created.
	    calendarUri = calendarUri 
	        .buildUpon() 
	        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true") 
	        .appendQueryParameter(Calendars.ACCOUNT_NAME, "calendar.user@attendance.example") 
	        .appendQueryParameter(Calendars.ACCOUNT_TYPE,"com.android.exchange").build(); 

	      activity.getContentResolver().insert(calendarUri, value); 
	      return true;
	    }  catch (Exception e) { 
	      return false; 
	    } 
	  } 
}
