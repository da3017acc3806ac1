/*
 * A screen with two tabs, completed lessons and booked courses, built from a ViewPager bound to an
 * indicator strip through IndicatorViewPager. The adapter supplies a new fragment for each page
 * and inflates a left or right tab view per position, titled from tabNames. createFragment keeps a
 * separate static cache of fragments per position.
 */
package com.welvivik.yy.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.fragment.MyLazyFragment;
import com.welvivik.yy.student.fragment.record.RecordAppointFragment;
import com.welvivik.yy.student.fragment.record.RecordFinishFragment;
import com.welvivik.yy.student.view.BaseActivity;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.welnovel.viewpagerindicator.view.indicator.IndicatorViewPager;
import com.welnovel.viewpagerindicator.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.welnovel.viewpagerindicator.view.indicator.indicator.Indicator;
import com.welnovel.viewpagerindicator.view.indicator.slidebar.ColorBar;
import com.welnovel.viewpagerindicator.view.indicator.transition.OnTransitionTextListener;

public class MyRecordActivity extends BaseActivity {
	private static MyRecordActivity instance;

	public static MyRecordActivity getInstance() {
		return instance;
	}

	private CommonActionBarLayout mActionBarLayout;

	private IndicatorViewPager indicatorViewPager;
	/**
	 * Indexed by page position, so the order must match the fragments the adapter returns.
	 */
	private String tabNames[] = new String[] { "已完成课时", "预约课程" };
	private LayoutInflater inflater;

	/**
	 * Static, so it is shared by every instance of this activity and lasts as long as the process.
	 */
	private static SparseArray<Fragment> mFrgmentMap = new SparseArray<Fragment>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myrecord);
		mActionBarLayout = new CommonActionBarLayout(this);
		mActionBarLayout.main_title.setText("我的记录");
		mActionBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mActionBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ViewPager viewPager = (ViewPager)findViewById(R.id.record_viewpager);
		Indicator indicator = (Indicator)findViewById(R.id.record_indicator);

		int selectColor = getResources().getColor(R.color.tab_title_select);
		// The final argument, 2, is the height of the bar drawn under the selected tab.
		indicator.setScrollBar(new ColorBar(this, selectColor, 2));

		float unSelectSize = 14;
		// The factor is 1, so both sizes stay at 14 and a tab change only shifts the colour.
		float selectSize = unSelectSize * 1;
		selectColor = getResources().getColor(R.color.tab_title_select);
		int unSelectColor = getResources().getColor(R.color.tab_title_normal);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

		inflater = LayoutInflater.from(this);
		// inflater has to be assigned before the adapter is set, because getViewForTab uses it.
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}

	/**
	 * Position 0 yields RecordFinishFragment and any other position RecordAppointFragment. Each
	 * result is stored in the static map, so a later call for the same position returns the same
	 * instance.
	 */
	public Fragment createFragment(int position) {
		// Reuse the cached fragment for this position if there is one
		Fragment frag = mFrgmentMap.get(position);
		if (frag == null) {
			if (position == 0) {
				frag = new RecordFinishFragment();
			} else {
				frag = new RecordAppointFragment();
			}
			if (frag != null) {
				mFrgmentMap.put(position, frag);
			}
		}
		return frag;
	}

	private class MyAdapter extends IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			MyLazyFragment fragment;
			Bundle bundle = new Bundle();
			if (position == 0) {
				fragment = new RecordFinishFragment();
			} else if (position == 1) {
				fragment = new RecordAppointFragment();
			} else {
				fragment = new RecordFinishFragment();
			}
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// A recycled tab view is reused as is. Both tab layouts need a RelativeLayout root
			// holding a TextView with id tv.
			if (convertView == null) {
				if (position == 0) {
					convertView = inflater.inflate(R.layout.title_bar_left, container, false);
				} else if(position == 1){
					convertView = inflater.inflate(R.layout.title_bar_right, container, false);
				}
			}
			RelativeLayout mLayout = (RelativeLayout)convertView;
			TextView tv = (TextView)mLayout.findViewById(R.id.tv);
			tv.setText(tabNames[position]);
			return convertView;
		}

	}
}
