/*
 * Exercises the student's record screen, which holds a finished-lessons list and a booked-lessons
 * list in a ViewPager, together with the grade, complaint, pay and cancel screens it leads to.
 * Tests seed extra bookings straight into the server's store with bookings, open the screen with
 * records, and read rows by building them from the list adapter. Pull gestures are replayed by
 * calling the list's refresh listener, and reload pauses and resumes the stored controller so the
 * screen loads again. Expected row counts add the seeded bookings to those the store already
 * holds: two finished lessons and one booked.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.ComplaintActivity;
import com.welvivik.yy.student.activity.GradeActivity;
import com.welvivik.yy.student.activity.MyAppointActivity;
import com.welvivik.yy.student.activity.MyRecordActivity;
import com.welvivik.yy.student.activity.PayActivity;
import com.welvivik.yy.wxapi.WXPayEntryActivity;

import server.Server;

public class RecordJobsTest extends AppTestBase {
	/**
	 * Kept so that reload and the tests can pause and resume the same screen instance.
	 */
	private ActivityController<MyRecordActivity> records;

	/** Logs in and opens my records as the personal tab does; waits for the finished lessons. */
	private MyRecordActivity records(String name) {
		login(0, name, "123456");
		// login is called for its side effects only; its returned intent is not passed to the
		// records screen.
		records = Robolectric.buildActivity(MyRecordActivity.class).setup();
		MyRecordActivity a = records.get();
		// Returns only after the finished list has at least one row, so the first load has landed.
		waitFor(() -> adapter(a, R.id.lv_finish).getCount() > 0);
		return a;
	}

	private static ListAdapter adapter(Activity a, int id) {
		ListAdapter l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
		// A ListView wraps its adapter when headers or footers are added, so the wrapped adapter
		// is returned and counts cover data rows only.
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	private static View row(Activity a, int id, int pos) {
		// A null convertView makes the adapter inflate a fresh row for pos; that row is never
		// attached to the list, but its views and listeners are set up for that position.
		return adapter(a, id).getView(pos, null, ((PullToRefreshListView) a.findViewById(id)).getRefreshableView());
	}

	/** What a pull gesture's release calls: the list's OnRefreshListener2. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, int id, boolean down) throws Exception {
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(id);
		// Reads the private listener field by reflection so the test calls onPullDownToRefresh or
		// onPullUpToRefresh directly instead of simulating a touch drag.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv);
		if (down) {
			l.onPullDownToRefresh(lv);
		} else {
			l.onPullUpToRefresh(lv);
		}
	}

	/** Opens the row's menu and taps the item; returns the popup's view. */
	private static View menu(Activity a, int pos, int item) {
		// The row is rebuilt fresh for the click; the popup used is the latest one the
		// application's shadow recorded, not one looked up from the row.
		row(a, R.id.lv_finish, pos).findViewById(R.id.item_sh_more).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		// An item of 0 only opens the menu, so callers can check which entries are visible without
		// tapping any.
		if (item != 0) {
			v.findViewById(item).performClick();
		}
		return v;
	}

	private void reload(MyRecordActivity a, int rows) {
		// Pausing and resuming runs the screen's resume path again, which the callers rely on to
		// fetch the finished list anew.
		records.pause().resume();
		waitFor(() -> adapter(a, R.id.lv_finish).getCount() == rows);
	}

	@Test
	public void finishedAndBookedListsPageAndRefresh() throws Exception {
		// Six finished bookings, ids 900 to 905, on the last six schedules.
		bookings(0, 6, 2);
		MyRecordActivity a = records("zhangsan");
		// The first load shows six rows, so the two finished lessons already in the store come on
		// the next page.
		assertEquals(6, adapter(a, R.id.lv_finish).getCount());
		pull(a, R.id.lv_finish, false);
		waitFor(() -> adapter(a, R.id.lv_finish).getCount() == 8);
		// Rows 6 and 7 are the two finished lessons the store held before seeding, one unpaid and
		// one paid.
		assertEquals("120 元（未付款）", text(row(a, R.id.lv_finish, 6), R.id.fin_price).getText().toString());
		assertEquals("120 元（已付款）", text(row(a, R.id.lv_finish, 7), R.id.fin_price).getText().toString());
		assertEquals("李强", text(row(a, R.id.lv_finish, 7), R.id.fin_name).getText().toString());
		// A pull down reloads from the first page, dropping back to six rows rather than adding to
		// the eight.
		pull(a, R.id.lv_finish, true);
		waitFor(() -> adapter(a, R.id.lv_finish).getCount() == 6);

		((ViewPager) a.findViewById(R.id.record_viewpager)).setCurrentItem(1);
		// Only the one booked lesson already in the store shows, since every booking seeded here
		// is finished.
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 1);
		assertEquals("王军", text(row(a, R.id.lv_record_appoint, 0), R.id.app_name).getText().toString());
		pull(a, R.id.lv_record_appoint, true);
		// Refreshing the booked list keeps one row, not two, so a pull down replaces the rows
		// instead of appending them.
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 1);
	}

	/** Adds n of the student's bookings of the given state on the last schedules, skipping the first skip of them. */
	private void bookings(int skip, int n, int state) {
		Server.Store s = server.store;
		// Worked example: bookings(6, 10, 0) gives i = 6 to 15, ids 906 to 915, and schedules at
		// offsets 6 to 15 from the end, so it does not reuse the schedules of an earlier
		// bookings(0, 6, ...) call; the store needs at least skip + n schedules.
		for (int i = skip; i < skip + n; i++) {
			Server.Booking b = new Server.Booking();
			b.id = 900 + i;
			// Every seeded booking belongs to student 1001, the student whose records these tests
			// open.
			b.studentId = 1001;
			b.scheduleId = s.schedules.get(s.schedules.size() - 1 - i).id;
			b.state = state;
			s.bookings.add(b);
		}
	}

	/** Pulls up while the server can't be reached, then again with it back. */
	private void pullUpFailsThenSucceeds(Activity a, int id, int rows) throws Exception {
		String url = LoginActivity.SERVER_URL;
		// Binding port 0 takes a free port, and try-with-resources closes it again, so the URL
		// points at a local port with nothing listening and the request fails with a refused
		// connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			LoginActivity.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// Clearing recorded toasts keeps an earlier toast with the same text from satisfying the
		// wait.
		ShadowToast.reset();
		pull(a, id, false);
		waitForToast("网络连接错误...");
		// With the URL restored, the second pull must bring the count to exactly rows, for example
		// 6 to 8 on the finished list, so the page the failed pull asked for is the one loaded now
		// and none is skipped.
		LoginActivity.SERVER_URL = url;
		pull(a, id, false);
		waitFor(() -> adapter(a, id).getCount() == rows);
	}

	@Test
	public void aFailedPullUpLoadsThatPageOnTheNextPull() throws Exception {
		bookings(0, 6, 2);
		// Ten booked lessons on schedules 6 to 15 from the end: the booked list shows ten rows
		// first and reaches eleven with the one the store already held.
		bookings(6, 10, 0);
		MyRecordActivity a = records("zhangsan");
		pullUpFailsThenSucceeds(a, R.id.lv_finish, 8);
		((ViewPager) a.findViewById(R.id.record_viewpager)).setCurrentItem(1);
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 10);
		pullUpFailsThenSucceeds(a, R.id.lv_record_appoint, 11);
	}

	private long cancelled() {
		// The cancel tests take state 3 as cancelled.
		return server.store.bookings.stream().filter(b -> b.state == 3).count();
	}

	/** Cancels the booking that the screen shows; waits for the n-th cancelled booking and the answer. */
	private void cancelIn(MyAppointActivity m, int n) {
		m.findViewById(R.id.ll_right_cancel).performClick();
		// The wait needs both the store change and the reply dialog, so the screen has handled the
		// server's answer before the caller resumes the records screen.
		waitFor(() -> cancelled() == n && ShadowDialog.getLatestDialog().findViewById(R.id.item_app_msg) != null);
	}

	@Test
	public void bookedListReloadsOnceAfterACancel() throws Exception {
		bookings(0, 2, 0);
		MyRecordActivity a = records("zhangsan");
		// A cancel while the booked tab has never been shown.
		MyAppointActivity m = start(MyAppointActivity.class, new Intent(a, MyAppointActivity.class).putExtra("isapp", 0));
		// The details screen loads its booking itself; waiting for the coach line shows it has
		// done so before cancel is tapped.
		waitFor(() -> text(m, R.id.appoint_name).getText().toString().equals("教练：王军"));
		// Three booked lessons existed (two seeded plus one in the store); this cancel leaves two.
		cancelIn(m, 1);
		records.pause().resume();
		((ViewPager) a.findViewById(R.id.record_viewpager)).setCurrentItem(1);
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 2);
		// Sleeping and then idling the main looper lets any late callback run; the count must
		// still be two afterwards.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adapter(a, R.id.lv_record_appoint).getCount());

		// A cancel from the details reloads the list once; a later return keeps it.
		row(a, R.id.lv_record_appoint, 0).findViewById(R.id.ll_details).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		// Opened from a booked row, the details screen gets isapp 2, unlike the 0 used above.
		assertEquals(2, details.getIntExtra("isapp", 0));
		cancelIn(start(MyAppointActivity.class, details), 2);
		// After this cancel, one resume reloads the list to a single row.
		records.pause().resume();
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 1);
		row(a, R.id.lv_record_appoint, 0).findViewById(R.id.ll_details).performClick();
		// Returning from details without a cancel must leave the list as it is; the count is read
		// right after resume without waiting.
		start(MyAppointActivity.class, shadowOf(a).getNextStartedActivity());
		records.pause().resume();
		assertEquals(1, adapter(a, R.id.lv_record_appoint).getCount());
	}

	/** Waits for the server to hold n bookings cancelled and the reply to be on its way, without idling the app. */
	private void awaitCancelled(int n) throws InterruptedException {
		// Polls for up to 500 × 10 ms, five seconds, then sleeps 300 ms more; it never idles the
		// main looper, so the app has not yet handled the reply when the next click happens.
		for (int i = 0; i < 500 && cancelled() != n; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
	}

	private static String nameAndTime(View row) {
		return text(row, R.id.app_name).getText() + " " + text(row, R.id.app_time).getText();
	}

	@Test
	public void twoQuickCancelsRemoveTheirOwnRows() throws Exception {
		bookings(0, 2, 0);
		MyRecordActivity a = records("zhangsan");
		((ViewPager) a.findViewById(R.id.record_viewpager)).setCurrentItem(1);
		// Two seeded lessons plus one already in the store give three booked rows.
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 3);
		String last = nameAndTime(row(a, R.id.lv_record_appoint, 2));
		// Both row views are built before either cancel, so the second click comes from a view
		// made for the list as it first stood, while the first cancel's result is still pending.
		View first = row(a, R.id.lv_record_appoint, 0), second = row(a, R.id.lv_record_appoint, 1);
		first.findViewById(R.id.app_cancel).performClick();
		awaitCancelled(1);
		second.findViewById(R.id.app_cancel).performClick();
		awaitCancelled(2);
		waitFor(() -> adapter(a, R.id.lv_record_appoint).getCount() == 1);
		// The surviving row must be the one that was last, matched by coach name and time, so each
		// cancel removed its own booking and not whatever row came to hold its old position.
		assertEquals(last, nameAndTime(row(a, R.id.lv_record_appoint, 0)));
	}

	@Test
	public void gradeAPaidLessonSavesAndShows() {
		MyRecordActivity a = records("zhangsan");
		// Row 0 is the unpaid finished lesson, so grading it is refused with a toast and no screen
		// starts.
		menu(a, 0, R.id.item_pop_grade);
		assertEquals("尚未付款，暂不允许对该课程评价！", ShadowToast.getTextOfLatestToast());
		menu(a, 1, R.id.item_pop_grade);
		GradeActivity g = start(GradeActivity.class, shadowOf(a).getNextStartedActivity());
		// Submitting with no stars gives a toast and sends nothing.
		g.findViewById(R.id.btn_to_grade).performClick();
		assertEquals("亲，请为教练打分！", ShadowToast.getTextOfLatestToast());
		((RatingBar) g.findViewById(R.id.grade_ratbar)).setRating(4);
		assertEquals("满意", text(g, R.id.tv_evaluate).getText().toString());
		text(g, R.id.grade_content).setText("讲解细致");
		g.findViewById(R.id.btn_to_grade).performClick();
		// The submit button turning disabled marks the server's answer; the result dialog and the
		// store are read only after that.
		waitFor(() -> !g.findViewById(R.id.btn_to_grade).isEnabled());
		assertEquals("您好，您的评价已经完成！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.item_app_msg)).getText().toString());
		// The store's first booking is the one shown as row 1.
		Server.Booking b = server.store.bookings.get(0);
		assertEquals(4, b.gradeScore);
		assertEquals("讲解细致", b.gradeContent);
		// After the two finished rows reload, row 1 shows the saved comment and the four stars.
		reload(a, 2);
		assertEquals("我的评语：讲解细致", text(row(a, R.id.lv_finish, 1), R.id.fin_gradecontent).getText().toString());
		assertEquals(4f, ((RatingBar) row(a, R.id.lv_finish, 1).findViewById(R.id.fin_rat)).getRating(), 0.01);
	}

	@Test
	public void complainAboutALesson() {
		MyRecordActivity a = records("zhangsan");
		// Row 0's lesson is the one whose coach id is 1 and whose booking is the store's second.
		menu(a, 0, R.id.item_pop_coach);
		ComplaintActivity c = start(ComplaintActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("教练：李强", text(c, R.id.com_names).getText().toString());
		// Content of spaces only is refused like empty content.
		text(c, R.id.com_content).setText("  ");
		c.findViewById(R.id.com_submit).performClick();
		assertEquals("投诉内容不能为空！", ShadowToast.getTextOfLatestToast());
		text(c, R.id.com_content).setText("迟到半小时");
		c.findViewById(R.id.com_submit).performClick();
		waitFor(() -> !c.findViewById(R.id.com_submit).isEnabled());
		Server.Complaint saved = server.store.complaints.get(server.store.complaints.size() - 1);
		assertEquals("迟到半小时", saved.complainContent);
		assertEquals(1, saved.coachId);
		assertTrue(server.store.bookings.get(1).complained);
		reload(a, 2);
		// Once complained about, the lesson's menu hides the complaint entry; item 0 only opens
		// the popup.
		assertEquals(View.GONE, menu(a, 0, 0).findViewById(R.id.item_pop_coach).getVisibility());
	}

	private WXPayEntryActivity pay(Activity a) {
		a.findViewById(R.id.btn_pay).performClick();
		// Follows the intent the pay button starts into a new pay-result screen, so each call
		// starts a fresh one.
		return start(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void payUnpaidThenPaidOpensGrade() {
		MyRecordActivity a = records("zhangsan");
		// The paid lesson's menu hides the pay entry.
		assertEquals(View.GONE, menu(a, 1, 0).findViewById(R.id.item_pop_pay).getVisibility());
		menu(a, 0, R.id.item_pop_pay);
		PayActivity p = start(PayActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("费用：120元", text(p, R.id.pay_price).getText().toString());
		pay(p);
		// With the flag false, the result screen shows the failure alert and the store's booking
		// stays unpaid.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("支付失败，请重试", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		Server.Booking b = server.store.bookings.get(1);
		assertFalse(b.paid);
		// WXAPIFactory.paid is static and shared by every test in the JVM, so the finally below
		// sets it back to false.
		WXAPIFactory.paid = true;
		try {
			WXPayEntryActivity w = pay(p);
			Intent grade = waitForStarted(w);
			assertEquals(GradeActivity.class.getName(), grade.getComponent().getClassName());
			assertTrue(b.paid);
			// The store keeps the order number the pay screen made, read here from PayActivity's
			// static wx_orderNo.
			assertEquals(PayActivity.wx_orderNo, b.orderNo);
		} finally {
			WXAPIFactory.paid = false;
		}
	}
}
