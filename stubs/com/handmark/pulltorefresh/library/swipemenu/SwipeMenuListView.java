// Stand-in for the swipe-menu library's list: a ListView whose row, swiped to the left, shows a strip of its SwipeMenu's buttons; a tap on one calls the OnMenuItemClickListener.
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the library's list, whose rows slide with the finger and animate their menu open and
 * shut, this stub only toggles a menu strip's visibility: it opens once a leftward swipe is
 * lifted, and at most one row's menu is open at a time.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private ListAdapter adapter;
	private int openPosition = -1;
	private float downX;
	private float downY;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		openPosition = -1;
		super.setAdapter(adapter == null ? null : new MenuAdapter());
	}

	public void openMenu(int position) {
		closeMenu();
		openPosition = position;
		setMenuVisibility(VISIBLE);
	}

	private void closeMenu() {
		setMenuVisibility(GONE);
		openPosition = -1;
	}

	private void setMenuVisibility(int visibility) {
		View row = getChildAt(openPosition + getHeaderViewsCount() - getFirstVisiblePosition());
		if (openPosition >= 0 && row != null) {
			((ViewGroup) row).getChildAt(1).setVisibility(visibility);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// The library tracks the swipe as the finger moves, but here nothing happens until
			// ACTION_UP, so no partial slide is ever drawn.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				int position = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
				if (dx < 0 && position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					openMenu(position);
				} else {
					closeMenu();
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(ev);
	}

	private View createMenuView(final int position) {
		LinearLayout strip = new LinearLayout(getContext());
		strip.setVisibility(position == openPosition ? VISIBLE : GONE);
		if (menuCreator == null) {
			return strip;
		}
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView button = new TextView(getContext());
			button.setText(item.title);
			button.setTextSize(item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackground(item.background);
			button.setGravity(Gravity.CENTER);
			final int index = i;
			button.setOnClickListener(v -> {
				if (onMenuItemClickListener == null
						|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
					closeMenu();
				}
			});
			strip.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		return strip;
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null || row.getChildAt(0) != content) {
				row = new LinearLayout(getContext());
				row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			} else {
				row.removeViewAt(1);
			}
			row.addView(createMenuView(position),
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			return row;
		}
	}
}
