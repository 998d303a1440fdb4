// Stand-in for the swipe-menu library's menu creator: fills each row's SwipeMenu with its items.
package com.handmark.pulltorefresh.library.swipemenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
