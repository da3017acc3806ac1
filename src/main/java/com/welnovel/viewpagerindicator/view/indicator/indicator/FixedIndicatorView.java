/*
 * A horizontal row of equal-width tabs built from the adapter. Taps go out through the select
 * listener. setCurrentItem marks the selected tab, restyles each tab through the transition
 * listener, and stores the index that dispatchDraw uses to paint the ColorBar under that tab.
 */
package com.welnovel.viewpagerindicator.view.indicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welnovel.viewpagerindicator.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.welnovel.viewpagerindicator.view.indicator.slidebar.ColorBar;
import com.welnovel.viewpagerindicator.view.indicator.transition.OnTransitionTextListener;

/**
 * 等宽标签栏，选中的标签下画出ColorBar
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
	private ColorBar scrollBar;
	private OnTransitionTextListener onTransitionListener;
	private OnItemSelectListener onItemSelectListener;
	/**
	 * Index of the selected tab; it starts at 0 and is stored as given.
	 */
	private int current;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setScrollBar(ColorBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	@Override
	public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
		this.onTransitionListener = onTransitionListener;
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	@Override
	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		// Because the row is rebuilt from scratch, calling setAdapter again replaces the tabs
		// instead of adding to them.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy lets each click listener keep its own index.
			final int position = i;
			View tab = adapter.getViewForTab(i, null, this);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemSelectListener != null) {
						onItemSelectListener.onItemSelected(position);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row, e.g. four tabs on
			// 400 px are 100 px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	public void setCurrentItem(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			if (onTransitionListener != null) {
				onTransitionListener.onTransition(getChildAt(i), i == position);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The bound check skips the bar before setAdapter has added tabs, or when the stored index
		// is past the last tab.
		if (scrollBar != null && current < getChildCount()) {
			View tab = getChildAt(current);
			scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
		}
	}
}
