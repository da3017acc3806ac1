/*
 * Turns the ViewPager's visibility hint into onVisible and onInvisible callbacks.
 */
package com.welvivik.yy.student.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：所在ViewPager页面可见时调用onVisible，不可见时调用onInvisible
 */
public abstract class MyLazyFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The new hint is stored before either callback runs, so subclasses can read isVisible
		// inside them.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	protected abstract void onVisible();

	protected abstract void onInvisible();
}
