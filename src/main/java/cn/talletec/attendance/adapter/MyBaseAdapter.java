/*
 * Binds a LinkedList of Notice objects to a pull-to-refresh list: each row shows a notice's title
 * and creation time, and tapping a row opens NoticeDetailsActivity with that notice's id. The
 * adapter reads the list it was handed directly, so edits to that list appear after the adapter is
 * told its data changed.
 */
package cn.talletec.attendance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.NoticeDetailsActivity;
import cn.talletec.attendance.bean.Notice;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

/**
 * 公告列表的适配器，点击一行打开公告详情
 */
public class MyBaseAdapter extends BaseAdapter {
	private Activity activity;
	private LinkedList<Notice> noticeList;

	/**
	 * The row click handler is set on pullListView itself, so constructing the adapter is enough
	 * to wire up navigation.
	 */
	public MyBaseAdapter(final Activity activity,
			final LinkedList<Notice> noticeList, PullToRefreshListView pullListView) {
		this.activity = activity;
		this.noticeList = noticeList;
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies the first row
				Intent intent = new Intent();
				intent.setClass(activity, NoticeDetailsActivity.class);
				// Tapping the first notice arrives as position 1 and reads noticeList index 0.
				intent.putExtra("id", noticeList.get(position - 1).getId());
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only new rows inflate the layout and look up the two TextViews; recycled rows reuse the
		// ViewHolder kept in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.notice_activity_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvNoticeContent = (TextView) convertView
					.findViewById(R.id.tvNoticeContent);
			viewHolder.tvNoticeDay = (TextView) convertView
					.findViewById(R.id.tvNoticeDay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvNoticeContent.setText(noticeList.get(position).getTitle());
		viewHolder.tvNoticeDay.setText(noticeList.get(position).getCreate_time());
		return convertView;
	}

	public static class ViewHolder {
		private TextView tvNoticeContent;
		private TextView tvNoticeDay;
	}
}
