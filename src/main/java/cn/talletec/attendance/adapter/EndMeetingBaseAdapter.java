/*
 * Shows a LinkedList of EndMeeting records in a SwipeMenuListView, one row per meeting with theme,
 * address, start time and end time taken from endmeeting_activity_list. While binding rows,
 * getView also sets three things on the shared list view: the swipe-menu creator, a QR menu
 * listener that launches CreateQrActivity with the meeting id, and a row listener that launches
 * MeetingDetailsActivity with the id and OpLabel "EndMeet". The list is the caller's own object,
 * read at bind time and again at click time, so it must still hold the clicked position when a
 * listener fires.
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.CreateQrActivity;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.bean.EndMeeting;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

import java.util.LinkedList;
import java.util.List;

public class EndMeetingBaseAdapter extends BaseAdapter {

	private Activity activity;
	private LinkedList<EndMeeting> endMeetings;
	private SwipeMenuListView swipeMenuListView;
	private List<ApplicationInfo> appLications;
	private ApplicationInfo info;
	private int width;
	private String user_id;

	public EndMeetingBaseAdapter(
			Activity endMeetingActivity,
			LinkedList<EndMeeting> endMeetings,
			SwipeMenuListView swipeMenuListView, String user_id) {
		super();
		this.activity = endMeetingActivity;
		this.endMeetings = endMeetings;
		this.swipeMenuListView = swipeMenuListView;
		// Pixel width of the default display, taken once; the swipe item width is a fraction of
		// it.
		width = endMeetingActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		appLications = activity.getPackageManager().getInstalledApplications(0);
		this.user_id = user_id;
	}

	@Override
	public int getCount() {
		return endMeetings.size();
	}

	@Override
	public Object getItem(int position) {
		return endMeetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the row's four TextViews found once at inflation and reattached through the view tag
	 * on reuse.
	 */
	public class ViewHolder {
		TextView tvendMtReason, tvendMtAddr, tvendStartMtTime, tvendEndMtTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recreated on each getView and replacing the previous creator on the list view; it always
		// adds exactly one item, so menu index 0 is the QR entry.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Item width is width * 0.2, truncated; for example, 720 px wide gives 144 px.
			@Override
			public void create(SwipeMenu menu) {
				// create the QR code item
				SwipeMenuItem creatItem = new SwipeMenuItem(activity);
				// set item background
				creatItem.setBackground(R.drawable.aboutus);
				// set item width
				creatItem.setWidth((int) (width * 0.2));
				// set item title
				creatItem.setTitle("二维码");
				// set item title fontsize
				creatItem.setTitleSize(12);
				creatItem.setBackground(R.color.gray);
				// set item title font color
				creatItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(creatItem);
			}

		};

		// set creator
		swipeMenuListView.setMenuCreator(creator);

		// listener item click event
		swipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Any index other than 0 is ignored. The position given to this listener
						// is used as-is to index endMeetings.
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.putExtra("meeting_id",
									endMeetings.get(position).getId());
							intent.setClass(activity, CreateQrActivity.class);
							activity.startActivity(intent);
							break;
						}
						return false;
					}
				});

		// 单击事件取代ListViewItem contentView 上的onClick监听
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Row click positions are shifted down by one, so position 1 opens
				// endMeetings.get(0) and position 0 would request index -1 and throw.
				intent.putExtra("id", endMeetings.get(position - 1).getId());
				intent.putExtra("OpLabel", "EndMeet");
				intent.setClass(activity, MeetingDetailsActivity.class);
				// Request code 845271 identifies this launch when the result returns to the
				// activity's onActivityResult.
				activity.startActivityForResult(intent, 845271);
			}
		});

		ViewHolder holder = null;

		LayoutInflater mInflater = LayoutInflater.from(activity
				.getApplicationContext());

		// Only a fresh row is inflated and has its views looked up; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.endmeeting_activity_list,
					null);

			holder.tvendMtReason = (TextView) convertView
					.findViewById(R.id.tvendMtReason);
			holder.tvendMtAddr = (TextView) convertView
					.findViewById(R.id.tvendMtAddr);
			holder.tvendStartMtTime = (TextView) convertView
					.findViewById(R.id.tvendStartMtTime);
			holder.tvendEndMtTime = (TextView) convertView
					.findViewById(R.id.tvendEndMtTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Requires a non-null getUser_id(); rows for meetings whose user_id matches the
		// constructor's user_id get bottom 1, the rest bottom 0.
		if (endMeetings.get(position).getUser_id().equals(user_id)) {
			convertView.setBottom(1);
		} else {
			convertView.setBottom(0);
		}

		holder.tvendMtReason.setText(endMeetings.get(position).getTheme());
		holder.tvendMtAddr.setText(endMeetings.get(position).getAddress());
		// substring(5, 16) keeps indexes 5 to 15, eleven characters; a formatted string shorter
		// than 16 characters throws StringIndexOutOfBoundsException.
		holder.tvendStartMtTime.setText(TimeFormat
				.TransformUnixFull(endMeetings.get(position).getStart()).substring(
						5, 16));
		holder.tvendEndMtTime.setText(TimeFormat
				.TransformUnixFull(endMeetings.get(position).getEnd()).substring(5,
						16));
		return convertView;
	}

}
