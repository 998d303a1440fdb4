// Stand-in for the swipe-menu library's menu item: the title, look and width of one button in a row's menu.
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context context;
	String title;
	Drawable background;
	int width;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		background = context.getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
