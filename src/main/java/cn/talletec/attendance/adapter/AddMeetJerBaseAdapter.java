/*
 * Fills a list of address-book entries, one row each with name, department, phone and a checkbox,
 * and keeps each row's tick in mChecked keyed by list position. initializeArray must be called
 * with the list before rows are drawn, so that every position has an entry. getView then binds the
 * texts and restores the tick from the map, and the checkbox listener writes changes back to it.
 */
package cn.talletec.attendance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.AddressBook;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;

public class AddMeetJerBaseAdapter extends BaseAdapter {
	private Activity activity;
	private LinkedList<AddressBook> addressBooks;
	private PullToRefreshListView pullListView;

	/**
	 * Tick state per list position, public so callers can read the selection. It holds true or
	 * false for every position that initializeArray has covered.
	 */
	public HashMap<Integer, Boolean> mChecked;

	public AddMeetJerBaseAdapter(Activity context,
			LinkedList<AddressBook> addressBooks,
			PullToRefreshListView pullListView) {
		this.pullListView = pullListView;
		this.activity = context;
		this.addressBooks = addressBooks;
		mChecked = new HashMap<Integer, Boolean>();
	}

	// 首先必须初始化存储数据用的HashMap
	public void initializeArray(LinkedList<AddressBook> addressBooks) {
		// Only positions from the current map size upward are added, so earlier ticks survive a
		// longer list: a map of 10 and a list of 25 adds keys 10 to 24 as false.
		this.addressBooks = addressBooks;
		for (int i = mChecked.size(); i < addressBooks.size(); i++) {
			// 新加载的每一项CheckBox初始状态为未选中
			mChecked.put(i, false);

		}
	}

	@Override
	public int getCount() {

		return addressBooks.size();
	}

	@Override
	public Object getItem(int position) {

		return addressBooks.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity
				.getApplicationContext());
		ViewHolder holder;
		// Rows are recycled, and the holder cached in the view's tag avoids repeating
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.addmeetjoiner_activity_list, null);
			holder.tvaddmeetCheckName = (TextView) convertView
					.findViewById(R.id.tvaddmeetCheckName);
			holder.tvaddmeetCheckDepart = (TextView) convertView
					.findViewById(R.id.tvaddmeetCheckDepart);
			holder.tvaddmeetCheckTel = (TextView) convertView
					.findViewById(R.id.tvaddmeetCheckTel);
			holder.cbaddmeetCheck = (CheckBox) convertView
					.findViewById(R.id.cbaddmeetCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvaddmeetCheckDepart.setText(addressBooks.get(position)
				.getDepartment_name());
		holder.tvaddmeetCheckTel.setText(addressBooks.get(position).getPhone());
		holder.tvaddmeetCheckName.setText(addressBooks.get(position)
				.getUser_name());

		// The listener is replaced before setChecked below, so the change that setChecked fires is
		// recorded for this position rather than for the position the recycled row showed last.
		holder.cbaddmeetCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mChecked.put(position, true);
						} else {
							mChecked.put(position, false);
						}

					}
				});

		// Unboxing a missing key throws, so this position must already be covered by
		// initializeArray.
		holder.cbaddmeetCheck.setChecked(mChecked.get(position));

		return convertView;
	}

	public final class ViewHolder {
		CheckBox cbaddmeetCheck;
		TextView tvaddmeetCheckName, tvaddmeetCheckDepart, tvaddmeetCheckTel;

	}
}
