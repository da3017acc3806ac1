/*
 * Holds the selected and unselected text colour and size, set through chainable setters, and
 * applies one of the two pairs to a tab's TextView on each call.
 */
package com.welnovel.viewpagerindicator.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.welvivik.yy.R;

/**
 * 标签选中与否时，设置标签中TextView（id为tv）的颜色和字号
 */
public class OnTransitionTextListener {
	private int selectColor, unSelectColor;
	/**
	 * Sizes go to TextView.setTextSize, so they are scaled pixels; any value left unset stays 0.
	 */
	private float selectSize, unSelectSize;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	public void onTransition(View tab, boolean selected) {
		// Every tab passed in must contain a TextView with this id.
		TextView tv = (TextView) tab.findViewById(R.id.tv);
		tv.setTextColor(selected ? selectColor : unSelectColor);
		tv.setTextSize(selected ? selectSize : unSelectSize);
	}
}
