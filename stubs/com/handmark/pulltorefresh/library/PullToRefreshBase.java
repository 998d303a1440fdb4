// Stand-in for the pull-to-refresh library's base view: a list with one empty header row that calls onRefresh on a pull past its start or end (per Mode) or, in PULL_FROM_END, on a tap on its "load more" footer row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the library's base view, which takes any View and draws loading layouts at both ends,
 * this stub wraps only a ListView and shows every label in one text footer, attached only in
 * PULL_FROM_END.
 */
public class PullToRefreshBase<T extends ListView> extends FrameLayout implements ILoadingLayout {

	/**
	 * The library's Mode also has DISABLED, BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends ListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView footer;
	private final float pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private View emptyView;
	private CharSequence lastUpdatedLabel;
	private CharSequence pullLabel = "上拉加载";
	private CharSequence releaseLabel = "松开加载";
	private CharSequence refreshingLabel = "正在加载";
	private boolean released;
	private boolean refreshing;
	private float downY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		this.refreshableView = refreshableView;
		refreshableView.addHeaderView(new View(context), null, false);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		pullDistance = 48 * density;
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		// A tap on the footer starts a refresh here, which the library's loading layouts do not
		// offer.
		footer.setOnClickListener(v -> startRefresh());
		showLabel();
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		refreshableView.removeFooterView(footer);
		if (mode == Mode.PULL_FROM_END) {
			refreshableView.addFooterView(footer, null, false);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return this;
	}

	/**
	 * Both flags are ignored here, while the library's proxy covers just the chosen layouts.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return this;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showLabel();
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		if (this.emptyView != null) {
			removeView(this.emptyView);
		}
		this.emptyView = emptyView;
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		showLabel();
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		showLabel();
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		showLabel();
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		showLabel();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (action == MotionEvent.ACTION_MOVE && pulledPastEdge(ev.getY()) != released) {
			released = !released;
			showLabel();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			released = false;
			showLabel();
			if (action == MotionEvent.ACTION_UP && pulledPastEdge(ev.getY())) {
				startRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean pulledPastEdge(float y) {
		if (mode == Mode.PULL_FROM_END) {
			return downY - y > pullDistance
					&& refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1;
		}
		return y - downY > pullDistance && refreshableView.getFirstVisiblePosition() == 0;
	}

	private void startRefresh() {
		if (refreshing || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		showLabel();
		onRefreshListener.onRefresh(this);
	}

	private void showLabel() {
		CharSequence label = refreshing ? refreshingLabel : released ? releaseLabel : pullLabel;
		footer.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
	}
}
