/*
 * Tests the student message centre against the test server: school and system notice counts, the
 * paged notice list, complaints with their rating, and suggestions. The static helpers read a
 * list's inner adapter, draw single rows from it, and reach the pull-to-refresh listener so pulls
 * can be triggered without gestures. Screens are built through controllers, so pausing and
 * resuming shows how the badges change after messages are read. The test server's store is both
 * seeded and inspected, for example each notice's readBy set and the complaint satisfaction.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static com.welvivik.yy.student.PersonalJobsTest.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.FeedbackActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.MessageActivity;
import com.welvivik.yy.student.activity.message.MComActivity;
import com.welvivik.yy.student.activity.message.MComplainActivity;
import com.welvivik.yy.student.activity.message.MSuggestionActivity;

import server.Server;

public class MessageJobsTest extends AppTestBase {

	/** The rows' adapter of a list (without PullToRefresh's header and footer), or null before it is set. */
	static ListAdapter rows(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps a ListView, so the adapter is read from its refreshable
		// view.
		ListAdapter l = (v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v).getAdapter();
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	/** The text of a view in the row at position, as the list's adapter draws it. */
	static String row(ListAdapter rows, int position, int id) {
		// A null parent is passed, so rows whose layout needs their parent may not inflate this
		// way.
		return text(rows.getView(position, null, null), id).getText().toString();
	}

	/** Opens the message centre from the personal tab. */
	static ActivityController<MessageActivity> messages(MainActivity main) {
		main.findViewById(R.id.ll_tomessage).performClick();
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, waitForStarted(main)).setup();
		// The complaint summary gets its text only when the centre's load is done, so a non-empty
		// value marks it as ready.
		waitFor(() -> text(c.get(), R.id.tv_mycomplain).length() > 0);
		return c;
	}

	/** Eight more school notices for school 1, so its students' notices fill more than one page. */
	void addNotices() {
		for (int i = 0; i < 8; i++) {
			Server.Notice n = new Server.Notice();
			n.id = 100 + i;
			n.schoolId = 1;
			n.title = "通知" + i;
			n.content = "内容" + i;
			// For i from 0 to 7 this gives 2000-01-01 up to 2000-01-08. A single digit suffices
			// because i + 1 never passes 8.
			n.sendTime = "2000-01-0" + (i + 1) + " 08:00:00";
			server.store.notices.add(n);
		}
	}

	/** The pull listener of the notices list. */
	static PullToRefreshBase.OnRefreshListener2<ListView> refresh(PullToRefreshListView pull) throws Exception {
		// The listener is stored in a private field of PullToRefreshBase, so it is read by
		// reflection.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull);
	}

	@Test
	public void noticesArePagedAndMarkedReadAndTheBadgeDrops() throws Exception {
		addNotices();
		ActivityController<MainActivity> main = personal("zhangsan");
		// The badge of 12 is the sum of 10 school and 2 system notices shown in the centre.
		assertEquals("12", text(main.get(), R.id.tv_per_total).getText().toString());
		ActivityController<MessageActivity> msg = messages(main.get());
		MessageActivity centre = msg.get();
		assertEquals("10", text(centre, R.id.tv_meg_sctotal).getText().toString());
		assertEquals("2", text(centre, R.id.tv_meg_sytotal).getText().toString());
		assertEquals("考试安排通知", text(centre, R.id.tv_meg_sctitle).getText().toString());
		assertEquals("系统升级", text(centre, R.id.tv_meg_sytitle).getText().toString());
		assertEquals("已核实，教练已向您致歉。", text(centre, R.id.tv_mycomplain).getText().toString());

		centre.findViewById(R.id.ll_to_complaint).performClick();
		Intent open = waitForStarted(centre);
		assertEquals(0, open.getIntExtra("type", -1));
		ActivityController<MComActivity> com = Robolectric.buildActivity(MComActivity.class, open).setup();
		ListAdapter lv = rows(com.get(), R.id.lv_message);
		// The first page holds 8 of the 10 school notices.
		waitFor(() -> lv.getCount() == 8);
		assertEquals("驾校消息", text(com.get(), R.id.main_title).getText().toString());
		assertEquals("下周三科目二考试，请报名学员按时到考场候考。", row(lv, 0, R.id.comit_content));
		// Opening the list marks shown notices read for the student on the server.
		waitFor(() -> server.store.notices.get(0).readBy.contains("s1001"));

		PullToRefreshListView pull = (PullToRefreshListView) com.get().findViewById(R.id.lv_message);
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = refresh(pull);
		refresh.onPullDownToRefresh(pull);
		// Pulling down empties the adapter at once, before the first page is loaded again.
		assertEquals(0, lv.getCount());
		waitFor(() -> lv.getCount() == 8);
		refresh.onPullUpToRefresh(pull);
		// Pulling up appends the last 2 notices, for 10 rows.
		waitFor(() -> lv.getCount() == 10);
		// After that, every school notice for school 1, not counting type 2, is marked read.
		waitFor(() -> server.store.notices.stream().allMatch(n -> n.type == 2 || n.schoolId != 1 || n.readBy.contains("s1001")));

		com.pause().stop().destroy();
		msg.pause().resume();
		// With nothing left unread, the centre hides the school count on resume.
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.tv_meg_sctotal).getVisibility());
		msg.pause().stop().destroy();
		main.pause().resume();
		// Only the 2 system notices remain in the personal badge.
		assertEquals("2", text(main.get(), R.id.tv_per_total).getText().toString());
	}

	@Test
	public void pullUpThatFailedIsAskedForAgainByTheNextPullUp() throws Exception {
		addNotices();
		login(0, "zhangsan", "123456");
		MComActivity com = start(MComActivity.class, new Intent(RuntimeEnvironment.getApplication(), MComActivity.class).putExtra("type", 0));
		ListAdapter lv = rows(com, R.id.lv_message);
		waitFor(() -> lv.getCount() == 8);
		PullToRefreshListView pull = (PullToRefreshListView) com.findViewById(R.id.lv_message);
		String url = LoginActivity.SERVER_URL;
		// Nothing listens on port 1 of the loopback address, so this pull-up fails with a network
		// error.
		LoginActivity.SERVER_URL = "http://127.0.0.1:1";
		refresh(pull).onPullUpToRefresh(pull);
		waitForToast("网络错误，请稍后重试");
		LoginActivity.SERVER_URL = url;
		refresh(pull).onPullUpToRefresh(pull);
		// With the address restored, the next pull-up asks for the same page, and reaching 10 rows
		// shows that page was not skipped.
		waitFor(() -> lv.getCount() == 10);
	}

	@Test
	public void handledComplaintIsRatedAndTheRatingShows() throws Exception {
		Server.Complaint pending = new Server.Complaint();
		pending.complainId = 2;
		pending.studentId = 1001;
		pending.complainContent = "场地太远。";
		pending.complainTime = "2024-05-01 10:00:00";
		// The complaint has no handling reply, so it stays pending.
		server.store.complaints.add(pending);
		MessageActivity centre = messages(personal("zhangsan").get()).get();
		// The centre shows the latest complaint's status, which is the pending one.
		assertEquals("您上次投诉的信息尚未受理！", text(centre, R.id.tv_mycomplain).getText().toString());
		centre.findViewById(R.id.ll_to_tousu).performClick();
		MComplainActivity screen = start(MComplainActivity.class, waitForStarted(centre));
		waitFor(() -> rows(screen, R.id.lv_mcomplain) != null);
		ListAdapter lv = rows(screen, R.id.lv_mcomplain);
		assertEquals("管理员暂未受理，请耐心等待。", row(lv, 0, R.id.tv_hand_content));
		View handled = lv.getView(1, null, null);
		assertEquals("教练迟到二十分钟。", text(handled, R.id.tv_com_content).getText().toString());
		assertEquals("已核实，教练已向您致歉。", text(handled, R.id.tv_hand_content).getText().toString());

		lv.getView(0, null, null).findViewById(R.id.ll_com_pingjia).performClick();
		// Each refusal is decided on the device, so the toast is read without waiting.
		assertEquals("投诉内容尚未受理，暂不能评价！", ShadowToast.getTextOfLatestToast());
		handled.findViewById(R.id.ll_com_pingjia).performClick();
		assertEquals("请勾选您对此次处理的满意度，谢谢！", ShadowToast.getTextOfLatestToast());
		// Choosing the second option and submitting must store a satisfaction of 3 on the server.
		handled.findViewById(R.id.tab_com_two).performClick();
		handled.findViewById(R.id.ll_com_pingjia).performClick();
		// The loop polls for up to 500 × 20 ms, 10 seconds in all.
		for (int i = 0; i < 500 && server.store.complaints.get(0).satisfaction != 3; i++) {
			Thread.sleep(20);
		}
		// While the server holds the reload that the rating starts, the list shows no rows it no longer holds.
		synchronized (server.store) {
			waitForToast("感谢您的评价");
			ListView list = (ListView) screen.findViewById(R.id.lv_mcomplain);
			// Every row the adapter counts must be laid out as a child while the reload is held
			// back.
			waitFor(() -> list.getChildCount() == lv.getCount());
			assertEquals(3, server.store.complaints.get(0).satisfaction);
		}
		waitFor(() -> lv.getCount() == 2 && lv.getView(1, null, null).findViewById(R.id.iv_dispotion).getVisibility() == View.VISIBLE);
		// Once rated, the row shows the rating icon and hides the not-rated section.
		assertEquals(View.GONE, lv.getView(1, null, null).findViewById(R.id.ll_no_dispotion).getVisibility());
	}

	@Test
	public void suggestionIsSentAndThenListed() {
		MainActivity main = personal("zhangsan").get();
		main.findViewById(R.id.ll_feedback).performClick();
		FeedbackActivity feedback = start(FeedbackActivity.class, waitForStarted(main));
		feedback.findViewById(R.id.btn_suggest).performClick();
		// A short submission is rejected on the device, so the toast is read at once.
		assertEquals("意见不少于5个字", ShadowToast.getTextOfLatestToast());
		text(feedback, R.id.edt_suggest_content).setText("希望增加晚上的练车时段");
		feedback.findViewById(R.id.btn_suggest).performClick();
		waitForToast("提交成功，感谢您的宝贵意见");
		assertEquals("", text(feedback, R.id.edt_suggest_content).getText().toString());
		Server.Suggestion s = server.store.suggestions.get(0);
		assertEquals(1001, s.userId);
		// The suggestion type is stored as the string 0.
		assertEquals("0", s.type);

		MessageActivity centre = messages(main).get();
		centre.findViewById(R.id.ll_to_yijian).performClick();
		MSuggestionActivity mine = start(MSuggestionActivity.class, waitForStarted(centre));
		waitFor(() -> rows(mine, R.id.lv_suggestion) != null);
		ListAdapter lv = rows(mine, R.id.lv_suggestion);
		assertEquals(1, lv.getCount());
		assertEquals("希望增加晚上的练车时段", row(lv, 0, R.id.tv_com_content));
		// The list shows only the date part of the stored time, its first 10 characters.
		assertEquals(s.createTime.substring(0, 10), row(lv, 0, R.id.tv_com_time));
	}
}
