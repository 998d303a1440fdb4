/*
 * Vertical LinearLayout that adds rows from an Adapter as plain child views, so a list can sit
 * inside a ScrollView.
 */
package cn.talletec.attendance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView显示列表，可放在ScrollView中
 * */
public class LinearLayoutForListView extends LinearLayout {

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 把adapter的每一行依次插入到第startIndex个子控件的位置
	 * */
	public void setAdapter(Adapter adapter, int startIndex) {
		// Each row view is created fresh with a null convertView and inserted at startIndex+i to
		// keep the order; existing children are kept, so a second call adds the rows again.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), startIndex + i);
		}
	}
}
