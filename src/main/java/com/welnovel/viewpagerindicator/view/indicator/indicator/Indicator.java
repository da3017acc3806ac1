/*
 * Contract for a tab strip that IndicatorViewPager drives: it takes the adapter's tabs, a bar, a
 * text-styling listener and the selected index, and it reports tab taps through
 * OnItemSelectListener.
 */
package com.welnovel.viewpagerindicator.view.indicator.indicator;

import com.welnovel.viewpagerindicator.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.welnovel.viewpagerindicator.view.indicator.slidebar.ColorBar;
import com.welnovel.viewpagerindicator.view.indicator.transition.OnTransitionTextListener;

/**
 * 标签栏
 */
public interface Indicator {

	void setScrollBar(ColorBar scrollBar);

	void setOnTransitionListener(OnTransitionTextListener onTransitionListener);

	void setAdapter(IndicatorFragmentPagerAdapter adapter);

	void setCurrentItem(int position);

	void setOnItemSelectListener(OnItemSelectListener onItemSelectListener);

	interface OnItemSelectListener {
		void onItemSelected(int position);
	}
}
