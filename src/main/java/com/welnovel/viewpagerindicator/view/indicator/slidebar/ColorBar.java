/*
 * A solid bar of fixed pixel height in one colour, drawn flush with the given bottom between left
 * and right.
 */
package com.welnovel.viewpagerindicator.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 选中标签下方的色条，高度为像素
 */
public class ColorBar {
	private final Paint paint = new Paint();
	private final int height;

	public ColorBar(Context context, int color, int height) {
		paint.setColor(color);
		this.height = height;
	}

	public void draw(Canvas canvas, int left, int right, int bottom) {
		// E.g. a height of 6 and a bottom of 100 fill y from 94 to 100.
		canvas.drawRect(left, bottom - height, right, bottom, paint);
	}
}
