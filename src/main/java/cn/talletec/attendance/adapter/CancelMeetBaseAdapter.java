/*
 * Lists canceled meetings, showing each entry's theme, address and start and end times taken from
 * Unix timestamps. A tapped row opens MeetingDetailsActivity for result, passing the meeting id
 * and the label "CancelMeet". The item-click handler is attached to the SwipeMenuListView from
 * inside getView, so it only exists after the first row has been bound. Rows also compare the
 * meeting's user_id with the user_id given to the constructor.
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.bean.CancelMeeting;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: CancelMeetBaseAdapter 
 * @Package: cn.talletec.attendance.adapter 
 */
public class CancelMeetBaseAdapter extends BaseAdapter {

	/**
	 * Hosting activity, used for inflation, package queries and starting the details screen.
	 */
	private Activity activity;
	private LinkedList<CancelMeeting> cancelMeetList;
	private SwipeMenuListView swipeMenuListView;
	private List<ApplicationInfo> appLications;
	private ApplicationInfo info;
	private String user_id;
	public CancelMeetBaseAdapter(Activity cancelMeetingActivity, LinkedList<CancelMeeting> cancelMeetList,SwipeMenuListView swipeMenuListView,String user_id){
		this.activity=cancelMeetingActivity;
		this.cancelMeetList=cancelMeetList;
		this.swipeMenuListView=swipeMenuListView;
		// Asks the package manager for the installed applications with flags 0 once, at
		// construction, and keeps the result.
		appLications=activity.getPackageManager().getInstalledApplications(0);
		this.user_id  = user_id;
	}
	@Override
	public int getCount() {
		return cancelMeetList.size();
	}

	@Override
	public Object getItem(int position) {
		return cancelMeetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds or recycles a row and fills it from the entry at this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reinstalled on every bind; each new listener replaces the last. All copies behave the
		// same because they read cancelMeetList when the click happens.
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Subtracts one from the clicked list position, so list position 1 maps to entry
				// 0. A click at position 0 would ask for index -1.
				data.putExtra("id", cancelMeetList.get(position-1).getId());
				data.putExtra("OpLabel", "CancelMeet");
				data.setClass(activity, MeetingDetailsActivity.class);
				activity.startActivityForResult(data, 578133);
			}
		});
		ViewHolder viewHolder;
		LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cancelmeeting_activity_list,
					null);
			viewHolder.tvCancelMtReason=(TextView) convertView.findViewById(R.id.tvCancelMtReason);
			viewHolder.tvCancelMtAddr=(TextView) convertView.findViewById(R.id.tvCancelMtAddr);
			viewHolder.tvCancelStartMtTime=(TextView) convertView.findViewById(R.id.tvCancelStartMtTime);
			viewHolder.tvCancelEndMtTime=(TextView) convertView.findViewById(R.id.tvCancelEndMtTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Bottom is 1 for meetings whose user_id equals the given user and 0 otherwise. A null
		// user_id on an entry would throw here.
		if(cancelMeetList.get(position).getUser_id().equals(user_id)){
			convertView.setBottom(1);
		}else{
			convertView.setBottom(0);
		}
		viewHolder.tvCancelMtReason.setText(cancelMeetList.get(position).getTheme());
		viewHolder.tvCancelMtAddr.setText(cancelMeetList.get(position).getAddress());
		// The timestamp is formatted, then characters 5 to 15 are kept. The formatted string must
		// be at least 16 characters long, or substring throws.
		viewHolder.tvCancelStartMtTime.setText(TimeFormat.TransformUnixFull(cancelMeetList.get(position).getStart()).substring(5, 16));
		viewHolder.tvCancelEndMtTime.setText(TimeFormat.TransformUnixFull(cancelMeetList.get(position).getEnd()).substring(5, 16));
		return convertView;


	}
    /**
     * Caches the four text views of a row; it is stored as the view's tag on first inflation.
     */
    public final class ViewHolder{
        TextView tvCancelMtReason;
        TextView tvCancelMtAddr;
        TextView tvCancelStartMtTime;
        TextView tvCancelEndMtTime;
    }
}
