/*
 * Lists companies by name. Tapping one marks that row and copies its departments into the static
 * DepartmentList.departmets. It then passes the company's user id, name, company id and approver
 * flag to saveUserId. saveUserId checks those values, sets the JPush alias and stores them through
 * OperateInfo, then opens IndexActivity and finishes this activity. A failed check or a failed
 * store shows a toast and relaunches the app through SelfStart.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.talletec.attendance.IndexActivity;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.CompanyInfo;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;

import java.util.List;
import java.util.Set;

public class SelectCompanyAdapter extends BaseAdapter {
	private List<CompanyInfo> companyInfoes;
	private Activity activity;
	private ListView selectcompany_list;

	public SelectCompanyAdapter(Activity activity,
			List<CompanyInfo> companyInfoes, ListView selectcompany_list) {
		this.activity = activity;
		this.companyInfoes = companyInfoes;
		this.selectcompany_list = selectcompany_list;
	}

	public final class ViewHolder {
		ImageView iv_selected_com;
		TextView tv_selected_name;

	}

	@Override
	public int getCount() {
		return companyInfoes.size();
	}

	@Override
	public Object getItem(int position) {
		return companyInfoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listener is set again on every getView call. Its position is used directly as an
		// index into companyInfoes.
		selectcompany_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Changes only the tapped row's view: its check image becomes visible and its text
				// colour is set.
				view.findViewById(R.id.iv_selected_com).setVisibility(
						View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_selected_name))
						.setTextColor(R.color.black);
				// Static, so screens opened later read the chosen company's departments from here.
				DepartmentList.departmets = companyInfoes.get(position).getDepartmets();

				saveUserId(companyInfoes.get(position).getUser_id(),
						companyInfoes.get(position).getCompanyName(),
						companyInfoes.get(position).getCompany_id(),
						companyInfoes.get(position).getIs_approver());
			}
		});

		ViewHolder viewHolder;
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// Inflates only when there is no recycled view and caches both views in the tag. Only the
		// name is bound per position.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.selectcomactivity,
					null);
			viewHolder.iv_selected_com = (ImageView) convertView
					.findViewById(R.id.iv_selected_com);
			viewHolder.tv_selected_name = (TextView) convertView
					.findViewById(R.id.tv_selected_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_selected_name.setText(companyInfoes.get(position)
				.getCompanyName());

		return convertView;

	}

	protected void saveUserId(String user_id, String company,
			String company_id, String is_approver) {
		// user_id, company_id and is_approver must each be non-null, non-empty and not the literal
		// text "null", while company is not checked. For example, a user_id of "null" takes the
		// else branch and restarts the app.
		if (user_id != null && !user_id.isEmpty() && !user_id.equals("")
				&& !user_id.equals("null") && company_id != null
				&& !company_id.isEmpty() && !company_id.equals("")
				&& !company_id.equals("null") && is_approver != null
				&& !is_approver.equals("") && !is_approver.isEmpty()
				&& !is_approver.equals("null")) {
			// The push alias is set before anything is saved, and its result callback ignores the
			// outcome.
			JPushInterface.setAlias(activity, user_id, new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
				}
			});
			// The && chain stops at the first setter that returns false. For example, if
			// setCompany fails, company_id and is_approver are never written and the app restarts.
			if (OperateInfo.setUser_id(activity, user_id)
					&& OperateInfo.setCompany(activity, company)
					&& OperateInfo.setCompany_id(activity, company_id)
					&& OperateInfo.setIs_approver(activity, is_approver)) {

				Intent intent = new Intent();
				intent.setClass(activity, IndexActivity.class);
				activity.startActivity(intent);
				// Finishing removes the selection screen, so Back from IndexActivity does not
				// return here.
				activity.finish();
			} else {
				Toast.makeText(activity, "登陆出现问题，软件即将重现打开！",
						Toast.LENGTH_SHORT).show();
				new SelfStart(activity).StartApp();
			}
		} else {
			Toast.makeText(activity, "登陆出现问题，软件即将重现打开！", Toast.LENGTH_SHORT)
					.show();
			new SelfStart(activity).StartApp();
		}

	}

}
