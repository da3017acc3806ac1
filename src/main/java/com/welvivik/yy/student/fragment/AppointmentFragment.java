/*
 * Builds the course booking screen as a two-tab pager under the shared action bar. onCreateView
 * inflates the layout, wraps it in CommonActionBarLayout and then calls ininIndicator, which needs
 * that helper already built. ininIndicator sets the title and a right-hand button that opens the
 * search screen. It joins the tab Indicator to the ViewPager through an IndicatorViewPager, then
 * installs the inner adapter last. The adapter takes its page count and tab titles from tabNames.
 * It builds a time-based page for position 0 and a coach-based page for any other position.
 */
package com.welvivik.yy.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.SearchActivity;
import com.welvivik.yy.student.fragment.appoint.CoachApponts;
import com.welvivik.yy.student.fragment.appoint.TimeApponts;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.welnovel.viewpagerindicator.view.indicator.IndicatorViewPager;
import com.welnovel.viewpagerindicator.view.indicator.adapter.IndicatorFragmentPagerAdapter;
import com.welnovel.viewpagerindicator.view.indicator.indicator.Indicator;
import com.welnovel.viewpagerindicator.view.indicator.slidebar.ColorBar;
import com.welnovel.viewpagerindicator.view.indicator.transition.OnTransitionTextListener;

/**
 * 预约课程Fragment，按时间或者教练分开
 */
public class AppointmentFragment extends Fragment {

    private IndicatorViewPager indicatorViewPager;
    /**
     * Drives both getCount and the tab titles. getViewForTab inflates a layout only for positions
     * 0 and 1, so a new entry needs a matching branch there and in getFragmentForPage.
     */
    private String[] tabNames = {"按时间预约", "按教练预约"};
    /**
     * Read by MyAdapter.getViewForTab. It is assigned in ininIndicator just before setAdapter, so
     * it is set before any tab view is requested.
     */
    private LayoutInflater inflater;

    private CommonActionBarLayout mActionBarLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointment, null);

        // Must be created before ininIndicator, which writes the title and click handler through
        // it.
        mActionBarLayout = new CommonActionBarLayout(getActivity(), view);

        ininIndicator(view);

        return view;
    }

    private void ininIndicator(View view) {

        mActionBarLayout.main_title.setText("预约课程");
        mActionBarLayout.main_right_layout.setVisibility(View.VISIBLE);
        mActionBarLayout.main_right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.fragment_home_viewPager);
        Indicator indicator = (Indicator) view.findViewById(R.id.fragment_home_icatorview);

        int selectColor = getResources().getColor(R.color.tab_title_select);
        indicator.setScrollBar(new ColorBar(getActivity(), selectColor, 2));
        // selectSize equals unSelectSize (14 × 1.0 = 14), so selecting a tab changes only its text
        // colour, not its size.
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.0f;
        int selectTextColor = getResources().getColor(R.color.tab_title_select);
        int unSelectTextColor = getResources().getColor(R.color.tab_title_normal);

        // Selected tabs move toward selectTextColor and unselected tabs toward unSelectTextColor,
        // both at size 14.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectTextColor, unSelectTextColor).setSize(selectSize, unSelectSize));
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        // Assigned before setAdapter because the adapter inflates tab views with this inflater.
        inflater = LayoutInflater.from(getActivity());
        // Uses the child fragment manager because the pages are fragments nested inside this
        // fragment.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
    }

    private class MyAdapter extends IndicatorFragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Both page types are assigned to MyLazyFragment, and each gets an empty Bundle as its
            // arguments.
            MyLazyFragment fragment = null;
            Bundle bundle = new Bundle();
            // Position 0 gives the time-based page; every other position, which here can only be
            // 1, gives the coach-based page.
            if (0 == position) {
                fragment = new TimeApponts();
                fragment.setArguments(bundle);
            } else {
                fragment = new CoachApponts();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A non-null convertView is reused as is, and only its title text is rewritten.
            if (convertView == null) {
                if (position == 0) {
                    convertView = inflater.inflate(R.layout.title_bar_left, container, false);
                } else if (position == 1) {
                    convertView = inflater.inflate(R.layout.title_bar_right, container, false);
                }
            }
            // The cast and the lookup of R.id.tv assume both tab layouts have a RelativeLayout
            // root containing that TextView.
            RelativeLayout relativelayout = (RelativeLayout) convertView;
            TextView tv = (TextView) relativelayout.findViewById(R.id.tv);
            tv.setText(tabNames[position]);
            return convertView;
        }


    }
}
