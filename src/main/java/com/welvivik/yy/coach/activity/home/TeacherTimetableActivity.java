/*
 * Shows a teacher's course timetable as four weekly pages, built from cached JSON. onCreate
 * measures the screen, then getData parses four SharedPreferences files into per-week date lists,
 * time lists and schedule strings. initView builds the tab strip and ViewPager only when that data
 * was loaded. Each tab shows up to seven dated weekday labels, and each page is a
 * TimeTableFragement given that week's lists as arguments. Tabs and pages stay in step through
 * columnSelectIndex: a tab click moves the pager, and every page change records the new index and
 * rebuilds the tab strip so its selected styling follows.
 */
package com.welvivik.yy.coach.activity.home;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.coach.fragment.TimeTableFragement;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.ChannelItem;
import com.welvivik.yy.common.ColumnHorizontalScrollView;
import com.welvivik.yy.common.NewsFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class TeacherTimetableActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private ImageView ib_back;
	private TextView tv_title;

	/** 自定义HorizontalScrollView */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	/** 栏目列表 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;

	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;

	private LayoutInflater mInflater;

	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private View view;
	/**
	 * Its length of four sets how many columns initColumnData creates, matching the four weeks
	 * read in getData; each entry becomes a column name.
	 */
	private String[] itemWeekDate = new String[4];
	/**
	 * Paired by index with a week's dates in initTabColumn, so a week's first date is labelled
	 * with index 0.
	 */
	private String[] weekDay = {"周一","周二","周三","周四","周五","周六","周日"};
	/**
	 * One entry per week, added even when that week's JSON does not parse, so initTabColumn and
	 * initFragment find indices 0 to 3. Such a week keeps what was read before the error.
	 */
	private ArrayList<ArrayList<String>> P_dateList = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> P_timeList = new ArrayList<ArrayList<String>>();
	/**
	 * Reused for each inflated tab: cleared and refilled with that view's seven day TextViews, so
	 * indexes 0 to 6 follow the order tv to tv7.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();
	private List<String> resultList = new ArrayList<String>();
	/**
	 * One scheduleMap JSON string per week, or "{}" when that week's JSON fails before the
	 * scheduleMap is read.
	 */
	private List<String> courseDetail = new ArrayList<String>();
	/**
	 * sp to sp3 hold weeks 0 to 3, and each stores its JSON under the key "info".
	 */
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private SharedPreferences sp2;
	private SharedPreferences sp3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_timetable);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Each tab is as wide as the screen, so a single week's tab spans the full screen width.
		mItemWidth = mScreenWidth;// 一个Item宽度为屏幕宽度
		// getData must run before initView, which checks resultList to decide whether to build the
		// tabs and pages.
		getData();
		initView();
		setListener();
	}

	private void getData() {
		sp = this.getSharedPreferences("COURSE_TABLE_INFO0",MODE_PRIVATE);
		sp1 = this.getSharedPreferences("COURSE_TABLE_INFO1",MODE_PRIVATE);
		sp2 = this.getSharedPreferences("COURSE_TABLE_INFO2",MODE_PRIVATE);
		sp3 = this.getSharedPreferences("COURSE_TABLE_INFO3",MODE_PRIVATE);
		// This only warns when all four caches are empty; the loading below still runs and finds
		// nothing.
		if ("".equals(sp.getString("info", ""))&&"".equals(sp1.getString("info", ""))&&"".equals(sp2.getString("info", ""))&&"".equals(sp3.getString("info", ""))) {
			ToastUtils.showToast(getApplicationContext(),"请去更新数据");
		}
		try {
			// Only week 0 decides whether anything is loaded: if its cache is empty, is not JSON,
			// or has a flg other than "1", the other three weeks are ignored and resultList stays
			// empty.
			if (!"".equals(sp.getString("info", ""))&&sp.getString("info", "")!=null) {
				JSONObject resultObj = new JSONObject(sp.getString("info", ""));
				if ("1".equals(resultObj.optString("flg"))) {
					resultList.add(sp.getString("info", ""));
					resultList.add(sp1.getString("info", ""));
					resultList.add(sp2.getString("info", ""));
					resultList.add(sp3.getString("info", ""));
					// Example: a week whose dateList parses but which lacks timeList ends with its
					// dates, an empty time list and courseDetail left at "{}".
					for(int i = 0;i<4;i++){
						ArrayList<String> dateList = new ArrayList<>();
						ArrayList<String> timeList = new ArrayList<>();
						dateList.clear();
						timeList.clear();
						P_dateList.add(dateList);
						P_timeList.add(timeList);
						courseDetail.add("{}");
						try {
							JSONObject resultOb = new JSONObject(resultList.get(i));
							JSONArray dateArr = resultOb.getJSONArray("dateList");
							for(int f = 0;f<dateArr.length();f++){
								dateList.add(dateArr.getString(f));
							}
							JSONArray timeArr = resultOb.getJSONArray("timeList");
							courseDetail.set(i, resultOb.getJSONObject("scheduleMap").toString());
							for(int j = 0;j<timeArr.length();j++){
								timeList.add(timeArr.getString(j));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 设置监听 */
	private void setListener() {
		ll_back.setOnClickListener(this);
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_Button);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_tittle);
		tv_title.setText("我的课表");
		ib_back.setVisibility(View.VISIBLE);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		// Without this check, initTabColumn and initFragment would index the empty per-week lists.
		if (resultList.size()>0) {
			setChangelView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Button:
			this.finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 * 初始化栏目和页面
	 * */
	private void setChangelView() {
		// Columns are built first because both the tab strip and the fragments take their count
		// from userChannelList.
		initColumnData();
		initTabColumn();
		initFragment();
	}

	/** 获取Column栏目 数据 */
	private void initColumnData() {
		// Replaced rather than cleared, with one item per itemWeekDate entry; id, order and
		// selected value all equal the index.
		userChannelList = new ArrayList<ChannelItem>();
		for (int i = 0; i < itemWeekDate.length; i++) {
			ChannelItem item = new ChannelItem();
			item.setName(itemWeekDate[i]);
			item.setId(i);
			
			item.setOrderId(i);
			item.setSelected(i);
			userChannelList.add(item);
		}
	}

	/**
	 * 初始化Column栏目项
	 * */
	private void initTabColumn() {
		// Removes the previous views, so this method can run again on every page change without
		// duplicating tabs.
		mRadioGroup_content.removeAllViews();
		int count = userChannelList.size();
		
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content);
		for (int i = 0; i < count; i++) {
			tvList.clear();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			view = mInflater.inflate(R.layout.item_viewpage_line,null);
			TextView tv0 = (TextView) view.findViewById(R.id.tv);
			tvList.add(tv0);
			TextView tv1 = (TextView) view.findViewById(R.id.tv2);
			tvList.add(tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv3);
			tvList.add(tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv4);
			tvList.add(tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv5);
			tvList.add(tv4);
			TextView tv5 = (TextView) view.findViewById(R.id.tv6);
			tvList.add(tv5);
			TextView tv6 = (TextView) view.findViewById(R.id.tv7);
			tvList.add(tv6);
			TextView line = (TextView) view.findViewById(R.id.line);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_scoll);
			ll.setId(i);
			// Fills one TextView per date and pairs it with the weekday label at the same index,
			// so a week holds at most seven dates.
			for(int j = 0;j<P_dateList.get(i).size();j++){
				tvList.get(j).setVisibility(View.VISIBLE);
				tvList.get(j).setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
				tvList.get(j).setText(P_dateList.get(i).get(j)+"\n"+weekDay[j]);
			}
			// Only the column matching columnSelectIndex gets its day labels and underline marked
			// selected; the others keep the unselected state of the colour list.
			if (columnSelectIndex == i) {
				for(int j = 0;j<P_dateList.get(i).size();j++){
					tvList.get(j).setSelected(true);
				}
				line.setSelected(true);
			}
			
			// Marks the clicked tab selected and moves the pager to its index. When the index
			// changes, this fires onPageSelected, which rebuilds the strip with the new selection.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(view, i,params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 * */
	private void selectTab(int tab_postion) {
		// Stored first so that the later initTabColumn call marks the right column.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the chosen tab. For a tab with left 1090 and width 1080 on a 1080-pixel
			// screen, scrollX is 1090 + 540 - 540 = 1090.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			// item被选中位置滑动
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j= 0; j< mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/** 初始化Fragment */
	private void initFragment() {
		// Cleared so that a repeat call does not append a second set of pages.
		fragments.clear();
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();

			// Each fragment gets its own week's lists and schedule string, taken at index i, so
			// page i shows week i.
			data.putStringArrayList("timeList",P_timeList.get(i));
			data.putStringArrayList("dateList",P_dateList.get(i));
			data.putString("text", userChannelList.get(i).getName());
			data.putString("courseDetail", courseDetail.get(i));
			data.putString("id", i+"");
			TimeTableFragement newfragment =  new TimeTableFragement();
	        newfragment.setArguments(data);
	        fragments.add(newfragment);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		// With four pages, a limit of 3 keeps every page alive, so switching weeks does not
		// recreate fragments.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 * */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
			// Rebuilds the strip after selectTab has updated columnSelectIndex, so the new week's
			// tab shows the selected styling; the rebuild replaces the views selectTab has just
			// marked.
			initTabColumn();
		}

	};

}
