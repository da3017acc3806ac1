package com.welvivik.yy.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The main content of a DragLayout. While the menu is open it takes every touch, and a tap closes
 * the menu.
 */
public class MyListLinearLayout extends LinearLayout {
	private DragLayout draglayout;

	public MyListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDraglayout(DragLayout draglayout) {
		this.draglayout = draglayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return draglayout != null && draglayout.isOpen() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (draglayout != null && draglayout.isOpen()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				draglayout.close(true);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
