/*
 * Binds MyListItem attendance records to attendance_item rows that show a status label, a sign-in
 * or sign-out time line, the day and the weekday. The label and its colour come from three string
 * fields checked in a fixed order: is_leave, then type, then status. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.MyListItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/** 考勤Adapter. */
public class AttendanceAnotherAdapter extends BaseAdapter {
  private int state;
  private Activity activity;
  private List<MyListItem> myListItem;
  private PullToRefreshListView pullListView;

  /** 初始化. */
  public AttendanceAnotherAdapter(Activity activity, List<MyListItem> myListItem,
      PullToRefreshListView pullListView) {
    this.activity = activity;
    this.myListItem = myListItem;
    this.pullListView = pullListView;
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows.
    return myListItem == null ? 0 : myListItem.size();
  }

  @Override
  public Object getItem(int position) {
    return myListItem == null ? null : myListItem.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position is used as the id.
    return position;
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    if (convertView == null) {
      convertView = LayoutInflater.from(activity.getApplicationContext())
          .inflate(R.layout.attendance_item, parent, false);
      holder = new ViewHolder();
      holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
      holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
      holder.tv_d = (TextView) convertView.findViewById(R.id.tv_d);
      holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // equals is called on is_leave, type and status, so each must be non-null when its row is
    // bound, or a NullPointerException is thrown.
    String is_leave = myListItem.get(position).getIs_leave();
    String type = myListItem.get(position).getType();
    String status = myListItem.get(position).getStatus();
    // is_leave "1" takes precedence over the other fields. For example, is_leave "1" with type "1"
    // and status "1" shows 旷工, not 上班迟到, and no time is shown.
    if (is_leave.equals("1")) {
      holder.tv_type.setText("旷工");
      holder.tv_type.setTextColor(Color.parseColor("#FF0000"));
      holder.tv_status.setText("无有效打卡记录");
    } else if (type.equals("1")) {
      // Every branch sets the text colour, red for status "1" and near-black otherwise, so a
      // recycled row never keeps the red from an earlier item.
      if (status.equals("1")) {
        // 迟到
        holder.tv_type.setText("上班迟到");
        holder.tv_type.setTextColor(Color.parseColor("#FF0000"));
      } else {
        // 签到
        holder.tv_type.setText("上班");
        holder.tv_type.setTextColor(Color.parseColor("#0A0A0A"));
      }
      holder.tv_status.setText("签到: " + myListItem.get(position).getCreate_time());

    } else {
      if (status.equals("1")) {
        // 早退
        holder.tv_type.setText("下班早退");
        holder.tv_type.setTextColor(Color.parseColor("#FF0000"));
      } else {
        // 签退
        holder.tv_type.setText("下班");
        holder.tv_type.setTextColor(Color.parseColor("#0A0A0A"));
      }
      holder.tv_status.setText("签退: " + myListItem.get(position).getCreate_time());

    }
    // The day and weekday are set whatever branch was taken above.
    holder.tv_d.setText(myListItem.get(position).getD());
    holder.tv_week.setText(myListItem.get(position).getWeek());
    return convertView;
  }

  /** ViewHolder静态类. */
  public static class ViewHolder {
    /**
     * These fields cache the row's child views for reuse across binds.
     */
    private TextView tv_type,  tv_status, tv_d, tv_week;

  }


}
