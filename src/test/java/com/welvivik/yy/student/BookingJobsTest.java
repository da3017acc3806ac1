/*
 * Drives the student booking flows: choosing by day and time slot, by coach, by search, confirming
 * an order, the booking limit, and cancelling. The helpers read each AdapterView's adapter
 * directly instead of its laid-out children, so rows can be checked before or without layout.
 * Because the fragments swap in new adapter objects on each server answer, several waits compare
 * adapter identity rather than counts. Tests change server.store (schedules, coaches, sessions,
 * bookings) to force empty, refused or limited answers. They then check both the shown rows and,
 * through told, that each list view was notified of the change.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.AppontOrderActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.MyAppointActivity;
import com.welvivik.yy.student.activity.SearchActivity;
import com.welvivik.yy.student.fragment.appoint.TimeApponts;

import server.Server;

/**
 * All helpers take the activity and a list's view id, and they build rows straight from that
 * list's current adapter.
 */
public class BookingJobsTest extends AppTestBase {

	/** Logs in and opens the booking tab. */
	private MainActivity booking(String name) {
		// login with 0 returns the student main intent; the coach tests use 1.
		MainActivity main = start(MainActivity.class, login(0, name, "123456"));
		main.findViewById(R.id.home_tab_two).performClick();
		// The booking tab loads its schedules asynchronously, so it is ready only once the
		// schedule list holds rows.
		waitFor(() -> count(main, R.id.lv_timetype) > 0);
		return main;
	}

	private static int count(Activity a, int list) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// Returns 0 while the view is not inflated or its adapter is not yet set, so waitFor
		// conditions can poll before the tab exists.
		return v == null || v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	private static View row(Activity a, int list, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// Passing a null convertView builds a fresh row from the adapter's current data, whether
		// or not that row is on screen.
		return v.getAdapter().getView(pos, null, v);
	}

	private static String row(Activity a, int list, int pos, int id) {
		return text(row(a, list, pos), id).getText().toString();
	}

	private static void tap(Activity a, int list, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// The click carries that freshly built row and the position, with item id 0.
		v.performItemClick(row(a, list, pos), pos, 0);
	}

	private static Object adapterOf(Activity a, int list) {
		return ((AdapterView<?>) a.findViewById(list)).getAdapter();
	}

	/** The list view counts what its adapter holds: a list changed without notifying it throws on the list's next layout. */
	private static void told(Activity a, int list) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		assertEquals(v.getAdapter().getCount(), v.getCount());
	}

	/** The position of the day n days from today in the day strip. */
	private static int day(MainActivity main, int n) {
		// The strip's labels use the dd/MM pattern, so today plus 2 on 5 March is looked up as
		// 07/03.
		String day = LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern("dd/MM"));
		int i = 0;
		// The scan has no bound, so the target day must be in the strip.
		while (!row(main, R.id.grid, i, R.id.item_timedate).equals(day)) {
			i++;
		}
		return i;
	}

	/** Picks the day in two days, then the slot (each answer brings new adapters), and checks the last schedule's coach. */
	private static void slot(MainActivity main, int slot, String coach) {
		int i = day(main, 2);
		// Both adapters are captured before the tap, so the wait below can detect that each was
		// replaced by the answer for the new day.
		Object times = adapterOf(main, R.id.lv_time), schedules = adapterOf(main, R.id.lv_timetype);
		tap(main, R.id.grid, i);
		waitFor(() -> adapterOf(main, R.id.lv_time) != times && adapterOf(main, R.id.lv_timetype) != schedules);
		// The chosen day carries four time slots in the seeded data.
		assertEquals(4, count(main, R.id.lv_time));
		// Slot 0 is left as the date tap shows it. Any other slot is tapped, which waits for
		// another schedule adapter.
		if (slot > 0) {
			pick(main, slot, coach);
		}
		assertEquals(coach, row(main, R.id.lv_timetype, count(main, R.id.lv_timetype) - 1, R.id.time_name));
	}

	private static void pick(MainActivity main, int slot, String coach) {
		Object before = adapterOf(main, R.id.lv_timetype);
		tap(main, R.id.lv_time, slot);
		waitFor(() -> adapterOf(main, R.id.lv_timetype) != before);
		assertEquals(coach, row(main, R.id.lv_timetype, count(main, R.id.lv_timetype) - 1, R.id.time_name));
	}

	private AppontOrderActivity order(String name) {
		MainActivity main = booking(name);
		// Uses day plus 2 and its first slot, whose second schedule row belongs to the second
		// coach.
		slot(main, 0, "王军");
		tap(main, R.id.lv_timetype, 1);
		// Emptying both image caches lets the confirmation test observe the order screen download
		// the coach photo again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// getNextStartedActivity consumes the intent that the schedule tap started.
		return start(AppontOrderActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bookByTimeDaysSlotsAndSchedules() {
		MainActivity main = booking("zhangsan");
		assertTrue(count(main, R.id.grid) >= 27);
		// Slot 1 (10:00-12:00) holds a single schedule priced at 120.
		slot(main, 1, "李强");
		assertEquals("10:00-12:00", row(main, R.id.lv_time, 1, R.id.item_time));
		assertEquals(1, count(main, R.id.lv_timetype));
		assertEquals("课程价格：120元", row(main, R.id.lv_timetype, 0, R.id.time_price));
		// Back on slot 0 there are two schedules. The second costs 150 and starts at 08:00 two
		// days from today, which the intent extras carry.
		pick(main, 0, "王军");
		assertEquals(2, count(main, R.id.lv_timetype));
		assertEquals("训练地点：二号训练场", row(main, R.id.lv_timetype, 1, R.id.time_place));
		tap(main, R.id.lv_timetype, 1);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(AppontOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("150", order.getStringExtra("price"));
		assertEquals(LocalDate.now().plusDays(2) + " 08:00:00", order.getStringExtra("start"));
	}

	@Test
	public void dateTapsShowOnlyThatDatesSlotsAndSchedules() {
		MainActivity main = booking("zhangsan");
		int shown = ShadowDialog.getShownDialogs().size();
		// Two dates are tapped in quick succession, and the answer for day plus 3 may arrive after
		// the answer for day plus 2.
		tap(main, R.id.grid, day(main, 3));
		tap(main, R.id.grid, day(main, 2));
		// Each tap shows a loading dialog, so two more shown dialogs with the latest one closed
		// means both answers have been handled.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, count(main, R.id.lv_time));
		// The lists must show the last tapped day, plus 2: four slots and two schedules.
		assertEquals(2, count(main, R.id.lv_timetype));
		tap(main, R.id.lv_timetype, 0);
		assertEquals(LocalDate.now().plusDays(2) + " 08:00:00", shadowOf(main).getNextStartedActivity().getStringExtra("start"));

		String fourth = LocalDate.now().plusDays(4).toString();
		// Deleting every schedule on day plus 4 from the server makes that date's answer empty.
		server.store.schedules.removeIf(s -> s.startTime.startsWith(fourth));
		Object times = adapterOf(main, R.id.lv_time);
		tap(main, R.id.grid, day(main, 4));
		waitFor(() -> adapterOf(main, R.id.lv_time) != times);
		assertEquals(0, count(main, R.id.lv_time));
		assertEquals(0, count(main, R.id.lv_timetype));
		// Beyond being empty, the schedule list view must have been told, or its next layout would
		// throw.
		told(main, R.id.lv_timetype);
	}

	@Test
	public void bookingTabReloadsAfterABooking() {
		// Built through a controller so the screen can be paused and resumed after the booking.
		ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class, login(0, "zhangsan", "123456")).setup();
		MainActivity main = back.get();
		main.findViewById(R.id.home_tab_two).performClick();
		waitFor(() -> count(main, R.id.lv_timetype) > 0);
		tap(main, R.id.lv_timetype, 0);
		AppontOrderActivity order = start(AppontOrderActivity.class, shadowOf(main).getNextStartedActivity());
		order.findViewById(R.id.btn_sure_order).performClick();
		waitForStarted(order);
		// Confirming an order sets the static TimeApponts.isLoad flag, which asks the booking tab
		// to reload.
		assertTrue(TimeApponts.isLoad);
		// On resume the tab reloads. The told checks run before the answer arrives, so any list
		// emptied without notice is caught here.
		back.pause().resume();
		for (int list : new int[] {R.id.grid, R.id.lv_time, R.id.lv_timetype}) {
			told(main, list);
		}
		waitFor(() -> count(main, R.id.lv_timetype) > 0);
		// The flag is cleared once the reload has filled the schedules.
		assertFalse(TimeApponts.isLoad);
	}

	@Test
	public void bookByCoachListsCoachesThenSchedules() {
		MainActivity main = booking("zhangsan");
		((ViewPager) main.findViewById(R.id.fragment_home_viewPager)).setCurrentItem(1);
		waitFor(() -> count(main, R.id.lv_coashtype) > 0);
		assertEquals(2, count(main, R.id.lv_coashname));
		assertEquals("李强", row(main, R.id.lv_coashname, 0, R.id.it_coachnaem));
		assertEquals("12年教龄", row(main, R.id.lv_coashname, 1, R.id.it_coach_age));
		// The first coach's rating bar reads 4.5, with a tolerance of 0.01.
		assertEquals(4.5f, ((RatingBar) row(main, R.id.lv_coashname, 0).findViewById(R.id.it_coach_grade)).getRating(), 0.01);
		tap(main, R.id.lv_coashname, 1);
		// The first coach's schedules are already listed, so the wait is on the second coach's
		// place text and not on a count.
		waitFor(() -> row(main, R.id.lv_coashtype, 0, R.id.it_type_place).equals("训练地点：二号训练场"));
		int week = count(main, R.id.lv_coashtype);
		assertEquals("价格：150元", row(main, R.id.lv_coashtype, 0, R.id.it_type_price));
		main.findViewById(R.id.rbt_three).performClick();
		// The third range button must list more schedules than the first range did.
		waitFor(() -> count(main, R.id.lv_coashtype) > week);
		row(main, R.id.lv_coashtype, 0).findViewById(R.id.it_type_back).performClick();
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals("李强", order.getStringExtra("coachname"));
		// The order intent carries the row's coach name and the grade as a string.
		assertEquals("4.5", order.getStringExtra("grade"));
	}

	@Test
	public void coachRangeSwitchedQuicklyListsEachCoachOnce() {
		MainActivity main = booking("zhangsan");
		((ViewPager) main.findViewById(R.id.fragment_home_viewPager)).setCurrentItem(1);
		waitFor(() -> count(main, R.id.lv_coashtype) > 0);
		int shown = ShadowDialog.getShownDialogs().size();
		// Two range changes are sent before either answer returns.
		main.findViewById(R.id.rbt_three).performClick();
		main.findViewById(R.id.rbt_one).performClick();
		// Two more shown dialogs means both requests have been answered.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
		// Even with both answers applied, each of the two coaches appears once.
		assertEquals(2, count(main, R.id.lv_coashname));
		assertEquals("王军", row(main, R.id.lv_coashname, 1, R.id.it_coachnaem));
	}

	@Test
	public void searchByNameVoiceAndHistory() {
		MainActivity main = booking("zhangsan");
		main.findViewById(R.id.main_right_layout).performClick();
		SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
		search.findViewById(R.id.ll_search).performClick();
		// An empty query is rejected on the device, so the toast is read at once.
		assertEquals("亲，搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		text(search, R.id.edt_search).setText("赵");
		search.findViewById(R.id.ll_search).performClick();
		waitForToast("抱歉，无此教练信息！");
		text(search, R.id.edt_search).setText("李");
		search.findViewById(R.id.ll_search).performClick();
		waitFor(() -> count(search, R.id.lv_searchtype) > 0);
		assertEquals("李强", row(search, R.id.lv_searchname, 0, R.id.it_coachnaem));
		assertEquals("训练地点：一号训练场", row(search, R.id.lv_searchtype, 0, R.id.it_type_place));

		search.findViewById(R.id.igv_search_speech).performClick();
		// The speech button opens an AlertDialog. Text typed into its android.R.id.edit field and
		// confirmed becomes the query.
		AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) voice.findViewById(android.R.id.edit)).setText("王军");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait covers the search box, the first coach and the schedule place together, because
		// each updates at a different time.
		waitFor(() -> text(search, R.id.edt_search).getText().toString().equals("王军") && row(search, R.id.lv_searchname, 0, R.id.it_coachnaem).equals("王军") && count(search, R.id.lv_searchtype) > 0
				&& row(search, R.id.lv_searchtype, 0, R.id.it_type_place).equals("训练地点：二号训练场"));
		row(search, R.id.lv_searchtype, 0).findViewById(R.id.it_type_back).performClick();
		assertEquals("王军", shadowOf(search).getNextStartedActivity().getStringExtra("coachname"));

		// A new search screen shows the saved history newest first. The searches made were the
		// first query, the second query and the spoken name, so the spoken name is chip 0 and the
		// second query is chip 1. The empty query was not kept.
		SearchActivity again = start(SearchActivity.class, null);
		ViewGroup chips = (ViewGroup) again.findViewById(R.id.ll_search_flowlayout);
		assertEquals(3, chips.getChildCount());
		assertEquals("王军", ((TextView) chips.getChildAt(0)).getText().toString());
		// Tapping a chip copies it into the box and runs that search.
		chips.getChildAt(1).performClick();
		assertEquals("李", text(again, R.id.edt_search).getText().toString());
		waitFor(() -> count(again, R.id.lv_searchtype) > 0);
		again.findViewById(R.id.tv_search_del).performClick();
		assertEquals(0, chips.getChildCount());
		// Deleting clears the saved history too, since a new screen also shows no chips.
		assertEquals(0, ((ViewGroup) start(SearchActivity.class, null).findViewById(R.id.ll_search_flowlayout)).getChildCount());
	}

	@Test
	public void searchListsEmptiedWhenTheServerRefuses() {
		// Only the session that login creates is needed, so the returned intent is dropped.
		login(0, "zhangsan", "123456");
		Server.Coach gone = new Server.Coach();
		gone.id = 9;
		gone.schoolId = 1;
		gone.name = "李明";
		gone.photo = "photo/coach.png";
		// The added coach also matches the one-character query, so two coaches are listed.
		server.store.coaches.add(gone);
		SearchActivity search = start(SearchActivity.class, null);
		text(search, R.id.edt_search).setText("李");
		search.findViewById(R.id.ll_search).performClick();
		waitFor(() -> count(search, R.id.lv_searchtype) > 0);
		assertEquals(2, count(search, R.id.lv_searchname));

		// Removing the coach after it is listed makes the server refuse its schedules.
		server.store.coaches.remove(gone);
		tap(search, R.id.lv_searchname, 1);
		waitForToast("没有该教练");
		// The refusal must also empty the schedule list left from the earlier search and notify
		// its view.
		assertEquals(0, count(search, R.id.lv_searchtype));
		told(search, R.id.lv_searchtype);

		tap(search, R.id.lv_searchname, 0);
		waitFor(() -> count(search, R.id.lv_searchtype) > 0);
		// Dropping every session makes the server refuse the next search as not logged in.
		server.store.sessions.clear();
		search.findViewById(R.id.ll_search).performClick();
		waitForToast("请先登录");
		// The refusal empties both lists, not only the schedules.
		assertEquals(0, count(search, R.id.lv_searchname));
		assertEquals(0, count(search, R.id.lv_searchtype));
		told(search, R.id.lv_searchname);
		told(search, R.id.lv_searchtype);
	}

	@Test
	public void confirmBookingShowsScheduleAndBooksOnServer() {
		AppontOrderActivity order = order("zhangsan");
		assertEquals("王军", text(order, R.id.order_coachname).getText().toString());
		assertEquals("4.2", text(order, R.id.order_grade).getText().toString());
		assertEquals("¥  150", text(order, R.id.order_price).getText().toString());
		assertEquals(LocalDate.now().plusDays(2) + "    08:00~10:00", text(order, R.id.order_time).getText().toString());
		assertEquals("主练", text(order, R.id.order_type).getText().toString());
		assertEquals("张三", text(order, R.id.order_st_name).getText().toString());
		// The caches were emptied in order, so the file reappears only when the screen downloads
		// the coach photo.
		waitFor(() -> ImageLoader.getInstance().getDiskCache().get(LoginActivity.SERVER_URL + "/photo/coach.png").exists());

		order.findViewById(R.id.btn_sure_order).performClick();
		Intent done = waitForStarted(order);
		assertEquals(MyAppointActivity.class.getName(), done.getComponent().getClassName());
		// The new booking is the last one in the store; 1001 is the logged-in student's id.
		Server.Booking b = server.store.bookings.get(server.store.bookings.size() - 1);
		assertEquals(1001, b.studentId);
		assertEquals(done.getIntExtra("bookId", 0), b.id);
		// The server's unfinished count after booking is kept in the info preferences.
		assertEquals(2, order.getSharedPreferences("info", 0).getInt("studentUnfinishedCount", 0));
	}

	@Test
	public void bookingPastTheLimitIsRefused() {
		AppontOrderActivity order = order("zhangsan");
		// Adds two bookings for the student on the last two schedules, which raises the unfinished
		// count to 3, the refused case.
		for (int i = 0; i < 2; i++) {
			Server.Booking b = new Server.Booking();
			b.id = 900 + i;
			b.studentId = 1001;
			b.scheduleId = server.store.schedules.get(server.store.schedules.size() - 1 - i).id;
			server.store.bookings.add(b);
		}
		int before = server.store.bookings.size();
		order.findViewById(R.id.btn_sure_order).performClick();
		// The refusal first stores the count of 3 that the server sent back.
		waitFor(() -> order.getSharedPreferences("info", 0).getInt("studentUnfinishedCount", 0) == 3);
		assertEquals(before, server.store.bookings.size());
		// No booking is added and no screen starts.
		assertNull(shadowOf(order).getNextStartedActivity());
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("预约失败", ((TextView) refused.findViewById(R.id.item_app_titile)).getText().toString());
		assertEquals("您有3节课程尚未训练完成", ((TextView) refused.findViewById(R.id.item_app_msg)).getText().toString());
		// A second order screen with the same intent shows its dialog without waiting, so it is
		// checked straight away.
		start(AppontOrderActivity.class, order.getIntent()).findViewById(R.id.btn_sure_order).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("温馨提示", ((TextView) d.findViewById(R.id.item_app_titile)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.item_app_msg)).getText().toString().startsWith("对不起，您有3节课程尚未训练完成"));
	}

	private MyAppointActivity cancel(String coach) {
		MyAppointActivity a = start(MyAppointActivity.class, new Intent().setClassName("com.welvivik.yy", MyAppointActivity.class.getName()));
		// The appointment loads in the background, and the wait checks that it is the expected
		// coach's.
		waitFor(() -> text(a, R.id.appoint_name).getText().toString().equals("教练：" + coach));
		a.findViewById(R.id.ll_right_cancel).performClick();
		// The wait ends only when the latest dialog is the app's own result dialog holding the
		// message view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_app_msg) != null);
		return a;
	}

	@Test
	public void myAppointmentShownAndCancelled() {
		login(0, "zhangsan", "123456");
		MyAppointActivity a = cancel("王军");
		assertEquals("课程：科目三", text(a, R.id.appoint_subject).getText().toString());
		assertEquals("费用：150元", text(a, R.id.appoint_price).getText().toString());
		assertEquals("学时：10:00 - 12:00", text(a, R.id.appoint_hours).getText().toString());
		assertEquals("您好，您已成功取消该预约课程。欢迎您再次预约！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.item_app_msg)).getText().toString());
		// The cancelled booking at index 2 is stored with state 3.
		assertEquals(3, server.store.bookings.get(2).state);
		// The default of -1 makes a missing value fail, so a stored 0 is proven.
		assertEquals(0, a.getSharedPreferences("info", 0).getInt("studentUnfinishedCount", -1));

		Server.Booking started = new Server.Booking();
		started.id = 900;
		started.studentId = 1001;
		// The new booking shares the schedule of booking 3, which has already begun, so cancelling
		// it must be refused.
		started.scheduleId = server.store.bookings.get(3).scheduleId;
		server.store.bookings.add(started);
		cancel("李强");
		assertEquals("课程已开始，不能取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.item_app_msg)).getText().toString());
		// After the refusal the booking keeps its state of 0.
		assertEquals(0, started.state);
	}
}
