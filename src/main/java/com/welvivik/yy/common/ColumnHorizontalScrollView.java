/*
 * When the finger lifts, it finds the child of the content view whose centre is nearest the middle
 * of the screen, scrolls so that child is centred, and clicks it. setParam must be called first,
 * or no snap happens.
 */
package com.welvivik.yy.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The tab strip. After a drag it stops on the tab nearest the middle of the screen and selects it.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private int mScreenWidth;
	private View content;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content) {
		this.mScreenWidth = screenWidth;
		this.content = content;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && content instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) content;
			// Screen middle in content coordinates, e.g. a scroll of 300 on a width of 1080 gives
			// 840.
			int center = getScrollX() + mScreenWidth / 2;
			View nearest = null;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// The strict less-than keeps the earlier child when two are tied.
				if (nearest == null || Math.abs(child.getLeft() + child.getWidth() / 2 - center)
						< Math.abs(nearest.getLeft() + nearest.getWidth() / 2 - center)) {
					nearest = child;
				}
			}
			if (nearest != null) {
				// Centres the chosen child, e.g. a child from 800 to 900 on a 1080 screen scrolls
				// to 850 − 540 = 310.
				smoothScrollTo(nearest.getLeft() + nearest.getWidth() / 2 - mScreenWidth / 2, 0);
				nearest.performClick();
			}
		}
		return handled;
	}
}
