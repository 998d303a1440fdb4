/*
 * Binds a LinkedList of DoingMeeting records to a SwipeMenuListView owned by the given Activity,
 * showing each meeting's theme, address, start time and end time in a row inflated from
 * doingmeeting_activity_list. Each getView call also installs three things on that list view: a
 * swipe menu with one QR item, a menu-click listener that opens CreateQrActivity with the meeting
 * id, and a row-click listener that opens MeetingDetailsActivity for a result. The adapter keeps
 * the caller's list by reference, so changes to it appear after notifyDataSetChanged. The
 * listeners look meetings up by position only when clicked.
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
import cn.talletec.attendance.bean.DoingMeeting;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

import java.util.LinkedList;
import java.util.List;

public class DoingMeetingBaseAdapter extends BaseAdapter {

	private Activity activity;
	private LinkedList<DoingMeeting> doingMeetings;
	private SwipeMenuListView swipeMenuListView;
	private List<ApplicationInfo> appLications;
	private ApplicationInfo info;
	private int width;
	private String user_id;

	public DoingMeetingBaseAdapter(
			Activity doingMeetingActivity,
			LinkedList<DoingMeeting> doingMeetings,
			SwipeMenuListView swipeMenuListView, String user_id) {
		super();
		this.activity = doingMeetingActivity;
		this.doingMeetings = doingMeetings;
		this.swipeMenuListView = swipeMenuListView;
		// Screen width in pixels, read once at construction; the swipe item width is derived from
		// it.
		width = doingMeetingActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		appLications = activity.getPackageManager().getInstalledApplications(0);
		this.user_id = user_id;
	}

	@Override
	public int getCount() {
		return doingMeetings.size();
	}

	@Override
	public Object getItem(int position) {
		return doingMeetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the four TextViews of one row and is stored as the row's tag, so findViewById runs
	 * only when a row is first inflated.
	 */
	public final class ViewHolder {
		TextView tvdoingMtReason;
		TextView tvdoingMtAddr;
		TextView tvdoingStartMtTime;
		TextView tvdoingEndMtTime;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new creator is built on every getView call, and setMenuCreator replaces the list
		// view's previous one; the menu it builds has a single item, at index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// The item is 20% of the screen width, e.g. 216 px on a 1080 px screen; the int cast
			// drops any fraction.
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
						// Only index 0, the QR item, does anything. Here position indexes
						// doingMeetings directly, with no offset.
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.putExtra("meeting_id",
									doingMeetings.get(position).getId());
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
				// The clicked position is reduced by one before the lookup, so position 1 maps to
				// doingMeetings.get(0); position 0 would ask for index -1 and throw
				// IndexOutOfBoundsException.
				intent.putExtra("id", doingMeetings.get(position - 1).getId());
				intent.putExtra("OpLabel", "DoingMeet");
				intent.setClass(activity, MeetingDetailsActivity.class);
				// The result comes back to this activity's onActivityResult under request code
				// 147258.
				activity.startActivityForResult(intent, 147258);
			}
		});

		ViewHolder holder = null;

		// Inflating with a null parent means the row root's layout params are not resolved against
		// the list.
		LayoutInflater mInflater = LayoutInflater.from(activity
				.getApplicationContext());

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.doingmeeting_activity_list, null);
			holder.tvdoingMtReason = (TextView) convertView
					.findViewById(R.id.tvdoingMtReason);
			holder.tvdoingMtAddr = (TextView) convertView
					.findViewById(R.id.tvdoingMtAddr);
			holder.tvdoingStartMtTime= (TextView) convertView
					.findViewById(R.id.tvdoingStartMtTime);
			holder.tvdoingEndMtTime= (TextView) convertView
					.findViewById(R.id.tvdoingEndMtTime);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in the inflate branch.
			holder = (ViewHolder) convertView.getTag();
		}
		// getUser_id() must be non-null here. The row's bottom edge is set to 1 when the meeting's
		// user_id equals the one passed to the constructor, and to 0 otherwise.
		if (doingMeetings.get(position).getUser_id().equals(user_id)) {
			convertView.setBottom(1);
		} else {
			convertView.setBottom(0);
		}

		holder.tvdoingMtReason.setText(doingMeetings.get(position).getTheme());
		holder.tvdoingMtAddr.setText(doingMeetings.get(position).getAddress());
		// Keeps the 11 characters at indexes 5 to 15 of the formatted timestamp; a formatted
		// string shorter than 16 characters throws StringIndexOutOfBoundsException.
		holder.tvdoingStartMtTime.setText(TimeFormat.TransformUnixFull(doingMeetings.get(position).getStart()).substring(5, 16));
		holder.tvdoingEndMtTime.setText(TimeFormat.TransformUnixFull(doingMeetings.get(position).getEnd()).substring(5, 16));
		return convertView;
	}

}
