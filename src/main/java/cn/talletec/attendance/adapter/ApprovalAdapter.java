/*
 * Shows leave, business-trip or overtime approval requests in a pull-to-refresh list and opens the
 * matching detail screen when one is tapped. The status value given at construction fixes how
 * every row is labelled. The state value picks which detail activity a tap launches and whether
 * applicant data goes with it. getView both binds the row and installs the list's item-click
 * listener, so taps are handled only once at least one row has been bound.
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.kaoqin.ApprovalBusinessAnotherDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalBusinessDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalLeaveAnotherDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalLeaveDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalOverTimeAnotherDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalOverTimeDetailActivity;
import cn.talletec.attendance.bean.ApprovalListItem;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ApprovalAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	/**
	 * May be null, in which case getCount reports zero rows; the caller's list is used directly.
	 */
	private List<ApprovalListItem> myListItem;
	private PullToRefreshListView pullListView;
	/**
	 * state picks the click target (1, 2, 3 for own leave, trip and overtime requests; 11, 22, 33
	 * for other people's), and status picks the row text (1 leave, 2 trip, any other value
	 * overtime).
	 */
	private int state,status;

	public ApprovalAdapter(Activity activity, List<ApprovalListItem> myListItem, PullToRefreshListView pullListView,int state,int status) {
		this.activity = activity;
		this.myListItem = myListItem;
		this.pullListView = pullListView;
		this.state=state;
		this.status=status;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The listener is replaced on each getView call, but it reads only fields fixed at
		// construction, so every copy behaves the same.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (state) {
					case 1://请假
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalLeaveDetailActivity.class);
						// The clicked position is reduced by one to turn the list view's position
						// into an index into myListItem, which assumes exactly one row ahead of
						// the data.
						intent.putExtra("id",myListItem.get(position - 1).getId());
						// Each request type has its own request code, and the own and other-person
						// variants of a type share it, so onActivityResult can tell the type but
						// not the variant.
						activity.startActivityForResult(intent,3891);
						break;
					}
					case 2://出差
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalBusinessDetailActivity.class);
						intent.putExtra("id",myListItem.get(position - 1).getId());
						activity.startActivityForResult(intent,3892);
						break;
					}
					case 3://加班
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalOverTimeDetailActivity.class);
						intent.putExtra("id",myListItem.get(position - 1).getId());
						activity.startActivityForResult(intent,3893);
						break;
					}
					case 11://其他人请假
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalLeaveAnotherDetailActivity.class);
						intent.putExtra("id",myListItem.get(position - 1).getId());
						// For another person's request the detail screen also gets the department,
						// applicant name and approval status taken from the list item.
						intent.putExtra("department",myListItem.get(position - 1).getDepartment_name());
						intent.putExtra("user_name",myListItem.get(position - 1).getUser_name());
						intent.putExtra("status",myListItem.get(position - 1).getStatus());
						activity.startActivityForResult(intent, 3891);
						break;
					}
					case 22://其他人出差
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalBusinessAnotherDetailActivity.class);
						intent.putExtra("id", myListItem.get(position - 1).getId());
						intent.putExtra("department",myListItem.get(position - 1).getDepartment_name());
						intent.putExtra("user_name",myListItem.get(position - 1).getUser_name());
						intent.putExtra("status",myListItem.get(position - 1).getStatus());
						activity.startActivityForResult(intent, 3892);
						break;
					}
					case 33://其他人加班
					{
						Intent intent = new Intent();
						intent.setClass(activity,ApprovalOverTimeAnotherDetailActivity.class);
						intent.putExtra("id", myListItem.get(position - 1).getId());
						intent.putExtra("department",myListItem.get(position - 1).getDepartment_name());
						intent.putExtra("user_name",myListItem.get(position - 1).getUser_name());
						intent.putExtra("status",myListItem.get(position - 1).getStatus());
						activity.startActivityForResult(intent, 3893);
						break;
					}
				}
			}
		});
		if (convertView == null) {
			// Inflates against parent without attaching it, so the layout's parameters are
			// applied; the holder keeps the lookups in the view tag.
			convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.approval_item, parent, false);
			holder = new ViewHolder();
			holder.rl_status = (RelativeLayout) convertView.findViewById(R.id.rl_status);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_sum_time = (TextView) convertView.findViewById(R.id.tv_sum_time);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_type);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(status == 1)//请假
		{
			// Status "2" gets the pass background and "3" the reject background; any other value
			// gets the default background. Only that default branch sets the type icon, so in the
			// first two branches iv_type keeps what it showed before.
			if(myListItem.get(position).getStatus().equals("2")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_pass);
			}else if (myListItem.get(position).getStatus().equals("3")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_reject);
			}else {
				holder.rl_status.setBackgroundResource(R.drawable.approval_background);
				holder.iv_type.setImageResource(R.drawable.approval_leave);
			}
			// Duration text from D (days) and H (hours): D "0" and H "4" gives name + "的" + type +
			// "4小时"; H "0" and D "2" gives "…2天"; D "1" and H "3" gives "…1天3小时". When both are
			// "0" the first branch wins and shows "0小时".
			if(myListItem.get(position).getD().equals("0")){
				holder.tv_user_name.setText(myListItem.get(position).getUser_name()+"的"+myListItem.get(position).getType()+myListItem.get(position).getH()+"小时");
			}else if (myListItem.get(position).getH().equals("0")){
				holder.tv_user_name.setText(myListItem.get(position).getUser_name()+"的"+myListItem.get(position).getType()+myListItem.get(position).getD()+"天");
			}else {
				holder.tv_user_name.setText(myListItem.get(position).getUser_name()+"的"+myListItem.get(position).getType()+myListItem.get(position).getD()+"天"+myListItem.get(position).getH()+"小时");
			}
			holder.tv_type.setText("事由："+myListItem.get(position).getRemark());
		}else if (status == 2)//出差
		{
			if(myListItem.get(position).getStatus().equals("2")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_pass);
			}else if (myListItem.get(position).getStatus().equals("3")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_reject);
			}else {
				holder.rl_status.setBackgroundResource(R.drawable.approval_background);
				holder.iv_type.setImageResource(R.drawable.approval_trip);
			}
			// Trip rows show days only and ignore H; the destination goes to tv_address.
			holder.tv_user_name.setText(myListItem.get(position).getUser_name()+"的出差"+myListItem.get(position).getD()+"天");
			holder.tv_address.setText("地点："+myListItem.get(position).getAddress());
		}else//加班 3
		{
			if(myListItem.get(position).getStatus().equals("2")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_pass);
			}else if (myListItem.get(position).getStatus().equals("3")){
				holder.rl_status.setBackgroundResource(R.drawable.approval_background_reject);
			}else {
				holder.rl_status.setBackgroundResource(R.drawable.approval_background);
				holder.iv_type.setImageResource(R.drawable.approval_overtime);
			}
			// Overtime rows show hours only, whatever D holds.
			holder.tv_user_name.setText(myListItem.get(position).getUser_name()+"的"+myListItem.get(position).getType()+myListItem.get(position).getH()+"小时");
			holder.tv_type.setText("事由："+myListItem.get(position).getRemark());
		}
		// Common to all three kinds; start and end are joined with "~" as given, with no date
		// formatting.
		holder.tv_sum_time.setText("日期："+myListItem.get(position).getStart()+"~"+myListItem.get(position).getEnd());
		return convertView;
	}



	/**
	 * tv_user_name carries name, type and duration, and rl_status is the row container whose
	 * background shows the approval result.
	 */
	public static class ViewHolder {
		private TextView tv_user_name;//名字 类型 时常
		private TextView tv_type;//“事由：”+ 备注/***地点：****
		private TextView tv_sum_time;//日期
		private TextView tv_address;//去向
		private ImageView iv_type;//类型图标
		private RelativeLayout rl_status;//整个的布局
	}
}
