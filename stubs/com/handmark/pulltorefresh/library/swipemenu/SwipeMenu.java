// Stand-in for the swipe-menu library's menu: the items one row of a SwipeMenuListView reveals.
package com.handmark.pulltorefresh.library.swipemenu;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
