/*
 * Keeps a tab strip and a ViewPager in step: the constructor wires each one to drive the other,
 * and setAdapter hands one adapter to both.
 */
package com.welnovel.viewpagerindicator.view.indicator;

import android.support.v4.view.ViewPager;

import com.welnovel.viewpagerindicator.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.welnovel.viewpagerindicator.view.indicator.indicator.Indicator;

/**
 * 让标签栏和ViewPager互相同步：点击标签翻页，翻页选中标签
 */
public class IndicatorViewPager {
	private final Indicator indicator;
	private final ViewPager viewPager;

	public IndicatorViewPager(final Indicator indicator, final ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		// A tab tap pages the ViewPager, and that page change then calls back into the indicator
		// through the listener below.
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				viewPager.setCurrentItem(position);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentItem(position);
			}
		});
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		indicator.setAdapter(adapter);
		// Marks the tab for whichever page the pager already shows, since setting the adapter
		// fires no page-change event for it.
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}
}
