/*
 * One adapter supplies both a Fragment per page and a tab View per position, so the page count and
 * the tab count come from the same getCount.
 */
package com.welnovel.viewpagerindicator.view.indicator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 提供每页的Fragment和每个标签的View，页数即标签数（getCount）
 */
public abstract class IndicatorFragmentPagerAdapter extends FragmentPagerAdapter {

	public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public abstract Fragment getFragmentForPage(int position);

	public abstract View getViewForTab(int position, View convertView, ViewGroup container);

	@Override
	public Fragment getItem(int position) {
		// The pager's fragment request goes to the page method that subclasses implement.
		return getFragmentForPage(position);
	}
}
