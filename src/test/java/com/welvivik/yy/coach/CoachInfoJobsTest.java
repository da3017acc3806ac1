/*
 * Robolectric tests for the coach's information screens: the four-week timetable built from cached
 * course tables, the notice screen with its unread counts, and the suggestion form. Each test logs
 * in through main() and opens screens with tile(), both statically imported from
 * CoachLessonJobsTest. Results are checked against the fake server's store, which the tests also
 * read to build expected values and change to set up cases. The timetable test also edits the
 * per-week preference caches directly to show that each week is loaded on its own.
 */
package com.welvivik.yy.coach;

import static com.welvivik.yy.coach.CoachLessonJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.SuggestionActivity;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.coach.activity.home.NoticeDetailActivity;
import com.welvivik.yy.coach.activity.home.TeacherNoticeActivity;
import com.welvivik.yy.coach.activity.home.TeacherTimetableActivity;

import server.Server;

public class CoachInfoJobsTest extends AppTestBase {

	/**
	 * Reads the label of one week tab, the TextView with id tv inside the tab at index week. Tabs
	 * are in week order, so index 2 is the week starting two Mondays from this one.
	 */
	static String tab(ViewGroup tabs, int week) {
		return text(tabs.getChildAt(week), R.id.tv).getText().toString();
	}

	@Test
	public void timetableShowsFourWeeksFromTheCachePagingMovesTheTabsAndAMissingWeekStaysEmpty() {
		TeacherMainActivity main = main();
		// Toasts are reset so the wait below sees only the toast raised by this screen, which has
		// no course table cached yet.
		ShadowToast.reset();
		TeacherTimetableActivity empty = tile(main, R.id.ll_my_timetable, TeacherTimetableActivity.class);
		waitForToast("请去更新数据");
		// With nothing cached, no week tabs are built at all.
		assertEquals(0, ((ViewGroup) empty.findViewById(R.id.mRadioGroup_content)).getChildCount());
		main.findViewById(R.id.tv_data_change).performClick();
		// The update writes four preference files, COURSE_TABLE_INFO0 to COURSE_TABLE_INFO3, one
		// per week. The wait also needs the completion toast, so the timetable opened next reads
		// all four filled caches.
		waitFor(() -> java.util.stream.IntStream.range(0, 4).allMatch(i -> !main.getSharedPreferences("COURSE_TABLE_INFO" + i, 0).getString("info", "").isEmpty())
				&& "数据更新完成".equals(ShadowToast.getTextOfLatestToast()));
		TeacherTimetableActivity t = tile(main, R.id.ll_my_timetable, TeacherTimetableActivity.class);
		assertEquals("我的课表", text(t, R.id.tv_tittle).getText());
		ViewGroup tabs = (ViewGroup) t.findViewById(R.id.mRadioGroup_content);
		assertEquals(4, tabs.getChildCount());
		// with(DayOfWeek.MONDAY) gives this week's Monday, even on a Sunday. substring(5) drops
		// the "yyyy-" part of the ISO date, so the tab shows MM-dd above the weekday.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		assertEquals(monday.toString().substring(5) + "\n周一", tab(tabs, 0));
		assertEquals(monday.plusWeeks(3).toString().substring(5) + "\n周一", tab(tabs, 3));
		assertTrue(tabs.getChildAt(0).findViewById(R.id.tv).isSelected());

		// Student 1002's first booking and its schedule give the slot to look for. The slot label
		// is built from the HH:mm part, characters 11 to 16, of the start and end times.
		Server.Booking b = server.store.bookings.stream().filter(x -> x.studentId == 1002).findFirst().get();
		Server.Schedule s = server.store.schedules.stream().filter(x -> x.id == b.scheduleId).findFirst().get();
		ViewPager pager = (ViewPager) t.findViewById(R.id.mViewPager);
		RecyclerView grid = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.rv_time);
		View slot = row(grid, 8000, R.id.tv_table_time, s.startTime.substring(11, 16) + "-" + s.endTime.substring(11, 16));
		// Cells run Monday first, so getValue() - 1 maps Monday's 1 to cell 0 and Sunday's 7 to
		// cell 6. The booking is expected in today's column.
		TextView cell = (TextView) ((ViewGroup) slot.findViewById(R.id.ll_table_cells)).getChildAt(LocalDate.now().getDayOfWeek().getValue() - 1);
		assertEquals("一号训练场\n1/3 李四", cell.getText());

		// Paging the view moves the selection to the matching tab, clears the first tab and keeps
		// the labels unchanged.
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).findViewById(R.id.tv).isSelected());
		assertFalse(tabs.getChildAt(0).findViewById(R.id.tv).isSelected());
		assertEquals(monday.plusWeeks(2).toString().substring(5) + "\n周一", tab(tabs, 2));

		// Blanking only the fourth week's cache shows that weeks load independently. There are
		// still four tabs and four pages, but the last tab has an empty label and its page list
		// gets no adapter.
		main.getSharedPreferences("COURSE_TABLE_INFO3", 0).edit().putString("info", "").commit();
		TeacherTimetableActivity part = tile(main, R.id.ll_my_timetable, TeacherTimetableActivity.class);
		ViewGroup partTabs = (ViewGroup) part.findViewById(R.id.mRadioGroup_content);
		assertEquals(4, partTabs.getChildCount());
		assertEquals(monday.plusWeeks(2).toString().substring(5) + "\n周一", tab(partTabs, 2));
		assertEquals("", tab(partTabs, 3));
		ViewPager partPager = (ViewPager) part.findViewById(R.id.mViewPager);
		assertEquals(4, partPager.getAdapter().getCount());
		assertNull(((RecyclerView) ((FragmentPagerAdapter) partPager.getAdapter()).getItem(3).getView().findViewById(R.id.rv_time)).getAdapter());
	}

	@Test
	public void readingNoticesMarksThemReadAndDropsTheCount() {
		TeacherMainActivity main = main();
		main.findViewById(R.id.ll_notice).performClick();
		// This screen is built with its own controller instead of through tile(), so the same
		// instance can later be paused, stopped and restarted.
		ActivityController<TeacherNoticeActivity> c = Robolectric.buildActivity(TeacherNoticeActivity.class, waitForStarted(main)).setup();
		TeacherNoticeActivity n = c.get();
		waitFor(() -> n.findViewById(R.id.tv_school_sum).getVisibility() == View.VISIBLE);
		assertEquals("2", text(n, R.id.tv_school_sum).getText());
		assertEquals("2", text(n, R.id.tv_system_sum).getText());
		n.findViewById(R.id.ll_school_msg).performClick();
		NoticeDetailActivity d = start(NoticeDetailActivity.class, waitForStarted(n));
		assertEquals("驾校消息", text(d, R.id.tv_tittle).getText());
		RecyclerView rv = (RecyclerView) d.findViewById(R.id.recyclerview);
		assertNotNull(row(rv, 8000, R.id.tv_notice_title, "考试安排通知"));
		assertNotNull(row(rv, 8000, R.id.tv_notice_title, "训练场维护"));
		// Opening the school messages marks them as read by c1 on the server. Exactly two notices
		// carry that mark, and the notice at index 3 must still lack it.
		waitFor(() -> server.store.notices.stream().filter(x -> x.readBy.contains("c1")).count() == 2);
		assertFalse(server.store.notices.get(3).readBy.contains("c1"));
		// Restarting the same instance makes it reload the counts. The school count hides once it
		// reaches zero, while the system count stays visible.
		c.pause().stop().restart().start().resume();
		assertEquals(View.GONE, n.findViewById(R.id.tv_school_sum).getVisibility());
		assertEquals(View.VISIBLE, n.findViewById(R.id.tv_system_sum).getVisibility());

		// A new instance opened from the home screen shows the same result, so the read marks come
		// from the server's store.
		TeacherNoticeActivity again = tile(main, R.id.ll_notice, TeacherNoticeActivity.class);
		waitFor(() -> again.findViewById(R.id.tv_system_sum).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.tv_school_sum).getVisibility());
	}

	@Test
	public void suggestionSendsTheChosenTypeAsTitle() {
		TeacherNoticeActivity n = tile(main(), R.id.ll_notice, TeacherNoticeActivity.class);
		n.findViewById(R.id.ll_suggestion).performClick();
		SuggestionActivity s = start(SuggestionActivity.class, waitForStarted(n));
		// Content of spaces only gets the fill-in toast, so blank input counts as empty.
		text(s, R.id.et_content).setText("  ");
		s.findViewById(R.id.btn_send).performClick();
		waitForToast("请填写输入内容");
		s.findViewById(R.id.rl_suggest_type).performClick();
		// The type chooser is a popup window. Clicking position 1 picks the second type, and that
		// type's label is sent as the title.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_listview);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("其他", text(s, R.id.tv_suggest_type).getText());
		text(s, R.id.et_content).setText("希望增加夜间课程");
		s.findViewById(R.id.btn_send).performClick();
		waitForToast("提交成功，感谢您的宝贵意见");
		Server.Suggestion x = server.store.suggestions.get(0);
		// The whole stored suggestion is checked as one joined string. Role c and user id 1 come
		// from the login, type 2 belongs to list position 1, and the title is the chosen type's
		// label.
		assertEquals("c 1 2 其他 希望增加夜间课程", x.role + " " + x.userId + " " + x.type + " " + x.title + " " + x.content);
	}
}
