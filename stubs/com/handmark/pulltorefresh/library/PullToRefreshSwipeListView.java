// Stand-in for the pull-to-refresh library's swipe-menu list: a SwipeMenuListView inside PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs, new SwipeMenuListView(context, null));
	}
}
