/*
 * Places children left to right and starts a new row when the next child would pass the right
 * edge, with a 10 dp gap between children and between rows. onMeasure runs this wrapping to add up
 * the row heights for its own height. onLayout repeats it in padded coordinates to place each
 * child at its measured size. Children that are GONE take no space.
 */
package com.welvivik.yy.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件按行排列，一行放不下时换行
 */
public class Flowlayout extends ViewGroup {
	private int space;

	public Flowlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp converted to pixels and truncated; at density 2 this is 20 px.
		space = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check keeps a child wider than the row in the first slot of its row
			// instead of leaving an empty row. With maxWidth 300, space 10 and children 120 wide,
			// x goes 0→130→260, and the third child wraps because 260 + 120 > 300.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + space;
				rowHeight = 0;
			}
			x += w + space;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the rows plus the gaps between them plus the vertical padding. resolveSize
		// then fits it to the parent's height spec.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the same right limit as in onMeasure, shifted here into coordinates that include
		// the left padding.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxWidth) {
				x = getPaddingLeft();
				y += rowHeight + space;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + space;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
