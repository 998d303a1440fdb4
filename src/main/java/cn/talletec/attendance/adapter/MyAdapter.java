/*
 * Fills a pull-to-refresh list with leave-style records and opens a detail screen when a row is
 * tapped. The status value passed to the constructor picks the screen: 1, 2 and 3 open the plain
 * detail activities, while 11, 22 and 33 open the "Another" variants and also pass statusDetail.
 * Any other value makes a tap do nothing. The state value picks whether a row writes the item's
 * type or its address. Every row also shows the day, a start~end range and the remark.
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.kaoqin.ApprovalAnotherDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.MyBusinessAnotherDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.MyBusinessDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.MyOverTimeAnotherDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.MyOverTimeDetailsActivity;
import cn.talletec.attendance.bean.MyListItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<MyListItem> myListItem;
	private Activity activity;
	private PullToRefreshListView pullListView;
	/**
	 * 2 writes the address; 1 and any other value write the type.
	 */
	private int state;
	/**
	 * Read only when a row is tapped, to choose the detail activity.
	 */
	private int status;
	private String statusDetail;

	public MyAdapter(Activity activity, List<MyListItem> myListItem,
			PullToRefreshListView pullListView, int state, int status,
			String statusDetail) {

		this.activity = activity;
		this.myListItem = myListItem;
		this.pullListView = pullListView;
		this.state = state;
		this.status = status;
		this.statusDetail = statusDetail;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return myListItem == null ? 0 : myListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return myListItem == null ? null : myListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The click listener is set on the whole list during every bind, and each call replaces
		// the previous one. status and myListItem are read at tap time, not at bind time.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tap position shadows getView's position. Positions reported by the list are
				// one ahead of myListItem indices, so the item at index 0 is reached at position
				// 1.
				switch (status) {
				case 1: // 跳转到详情界面
					Intent approvalDetailsIntent = new Intent();
					approvalDetailsIntent.setClass(activity,
							ApprovalDetailsActivity.class);
					approvalDetailsIntent.putExtra("id",
							myListItem.get(position - 1).getId());
					// Every branch uses request code 3890, so the activity can handle results from
					// all six detail screens with one check.
					activity.startActivityForResult(approvalDetailsIntent, 3890);

					break;
				case 2:
					// 跳转到详情界面
					Intent myBusinessDetailsIntent = new Intent();
					myBusinessDetailsIntent.setClass(activity,
							MyBusinessDetailsActivity.class);
					myBusinessDetailsIntent.putExtra("id", myListItem
							.get(position - 1).getId());
					activity.startActivityForResult(myBusinessDetailsIntent,
							3890);

					break;
				case 3:
					Intent myOverTimeDetailsIntent = new Intent();
					myOverTimeDetailsIntent.setClass(activity,
							MyOverTimeDetailsActivity.class);
					myOverTimeDetailsIntent.putExtra("id",
							myListItem.get(position - 1).getId());
					activity.startActivityForResult(myOverTimeDetailsIntent,
							3890);

					break;
				case 11:
					Intent anotherDetailsIntent = new Intent();
					anotherDetailsIntent.setClass(activity,
							ApprovalAnotherDetailsActivity.class);
					anotherDetailsIntent.putExtra("id",
							myListItem.get(position - 1).getId());
					// Only the "Another" screens receive statusDetail besides the id.
					anotherDetailsIntent.putExtra("statusDetail", statusDetail);
					activity.startActivityForResult(anotherDetailsIntent, 3890);

					break;

				case 22:
					Intent myBusinessAnotherDetailsIntent = new Intent();
					myBusinessAnotherDetailsIntent.setClass(activity,
							MyBusinessAnotherDetailsActivity.class);
					myBusinessAnotherDetailsIntent.putExtra("id",
							myListItem.get(position - 1).getId());
					myBusinessAnotherDetailsIntent.putExtra("statusDetail",
							statusDetail);
					activity.startActivityForResult(
							myBusinessAnotherDetailsIntent, 3890);

					break;

				case 33:
					Intent myOverTimeAnotherDetailsIntent = new Intent();
					myOverTimeAnotherDetailsIntent.setClass(activity,
							MyOverTimeAnotherDetailsActivity.class);
					myOverTimeAnotherDetailsIntent.putExtra("id",
							myListItem.get(position - 1).getId());
					myOverTimeAnotherDetailsIntent.putExtra("statusDetail",
							statusDetail);
					activity.startActivityForResult(
							myOverTimeAnotherDetailsIntent, 3890);

					break;

				}
			}

		});

		ViewHolder viewHolder;

		if (convertView == null) {

			// Inflating against parent with attach false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.approlpend_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_sum_time = (TextView) convertView
					.findViewById(R.id.tv_sum_time);
			viewHolder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_type);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_day.setText(myListItem.get(position).getDay());

		// Branches on state, which is fixed for the adapter's lifetime, so every row in one list
		// fills the same field.
		if (state==1) {
			viewHolder.tv_type.setText(myListItem.get(position).getType());
		} else if (state==2) {
			viewHolder.tv_address.setText(myListItem.get(position)
					.getAddress());
			
		}else {
			viewHolder.tv_type.setText(myListItem.get(position).getType());
		}
		
		// For example, start "09:00" and end "18:00" are shown as "09:00~18:00".
		viewHolder.tv_sum_time.setText(myListItem.get(position).getStart()
				+ "~" + myListItem.get(position).getEnd());
		viewHolder.tv_remark.setText(myListItem.get(position).getRemark());

		return convertView;
	}

	/**
	 * Being static, it keeps no reference to the adapter; it only caches the row's TextViews.
	 */
	public static class ViewHolder {
		private TextView tv_day;
		private TextView tv_type;
		private TextView tv_sum_time;
		private TextView tv_remark;
		private TextView tv_address;
	}
}
