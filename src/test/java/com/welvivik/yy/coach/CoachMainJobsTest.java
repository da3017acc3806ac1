/*
 * Robolectric tests of the coach home screen: the side drawer and back key, the next class and
 * counts on the home view, the data update that fills the course caches, push messages, the
 * offline sign-in queue, the app update and log out. Tests drive the screen through login and
 * intents, switch the emulated network and seed preferences. Results are compared with the fake
 * server's store, which some tests change before login.
 */
package com.welvivik.yy.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.common.DragLayout;

import server.Server;

/** Coach main screen: drawer and back key, home, data update, push, log out. */
public class CoachMainJobsTest extends AppTestBase {

	static TeacherMainActivity main(String name) {
		Intent next = login(1, name, "123456");
		// Unlike main() in CoachLessonJobsTest, this takes the user name and asserts that login
		// leads to the home screen.
		assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
		return start(TeacherMainActivity.class, next);
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and an up at one point 50 ms apart, then runs the main looper two seconds
		// so the drawer's movement settles.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void push(String cmd) {
		// The push carries a fixed title and message and a JSON custom content naming cmd. In the
		// push test an empty cmd yields the dialog, while bookingCourse also leads to a data
		// update.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "约课通知")
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "张三预约了您的课程").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"cmd\":\"" + cmd + "\"}"));
	}

	@Test
	public void menuButtonOpensDrawerTapClosesItAndFirstBackWarns() {
		TeacherMainActivity m = main("liqiang");
		DragLayout drawer = (DragLayout) m.findViewById(R.id.dl_sts);
		m.findViewById(R.id.ll_Button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(drawer.isOpen());
		// The open drawer fades the left button to alpha 0. The tap 10 pixels from the right edge
		// closes it and restores alpha 1.
		assertEquals(0f, m.findViewById(R.id.left_Button).getAlpha(), 0.01f);
		tap(drawer, drawer.getWidth() - 10, drawer.getHeight() / 2);
		assertFalse(drawer.isOpen());
		assertEquals(1f, m.findViewById(R.id.left_Button).getAlpha(), 0.01f);
		// A single back press only warns with a toast and leaves the screen running.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
	}

	@Test
	public void homeShowsCoachNextClassAndUnreadNotices() {
		prefs("updateData").edit().putString("date", "2000-01-01").commit();
		TeacherMainActivity m = main("liqiang");
		// Replacing the T makes now compare as text with the store's "yyyy-MM-dd HH:mm:ss" start
		// times. The first later slot today, in store order, gives the expected HH:mm, or empty if
		// there is none.
		String now = LocalDateTime.now().toString().replace('T', ' '), today = LocalDate.now().toString(), next = "";
		for (Server.Schedule s : server.store.schedules) {
			if (s.coachId == 1 && s.startTime.startsWith(today) && s.startTime.compareTo(now) > 0 && next.isEmpty()) next = s.startTime.substring(11, 16);
		}
		String expectNext = next, photo = LoginActivity.SERVER_URL + "/" + server.store.coaches.get(0).photo;
		// The wait covers both the loaded next class and the unread notice count of 4.
		waitFor(() -> expectNext.equals(text(m, R.id.tv_next_class).getText().toString()) && "4".equals(text(m, R.id.tv_notice_num).getText().toString()));
		assertEquals("李强", text(m, R.id.tv_techer_name).getText().toString());
		assertEquals("教学范围：科目二", text(m, R.id.tv_subject_limit).getText().toString());
		assertEquals(week(server, false), text(m, R.id.tv_class_sum).getText().toString());
		// The coach's photo URL is the server URL plus the stored photo path. It must end up in
		// the image loader's memory cache.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(photo, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Today's course cache as the course list answer holds it, one course of the given start and end. */
	static String course(LocalDateTime start, LocalDateTime end) {
		// Only start and end are written, enough for the home view to pick the next class from the
		// cache.
		return "{\"dayCourseList\":[{\"startTime\":\"" + start.format(TIME) + "\",\"endTime\":\"" + end.format(TIME) + "\"}]}";
	}

	@Test
	public void homeViewMadeAgainShowsTheCoursesNowCached() {
		Intent next = login(1, "liqiang", "123456");
		// The start is one hour ahead with seconds cleared, so its HH:mm is the expected next
		// class.
		LocalDateTime start = LocalDateTime.now().plusHours(1).withSecond(0);
		// Today's update date is stored so the home view uses the cache written here.
		prefs("updateData").edit().putString("date", LocalDate.now().toString()).commit();
		prefs("TODAY_COURSE_INFO").edit().putString("info", course(start, start.plusHours(2))).commit();
		TeacherMainActivity m = start(TeacherMainActivity.class, next);
		assertEquals(start.toString().substring(11, 16), text(m, R.id.tv_next_class).getText().toString());
		// After the cache is replaced with a course that has already ended, detaching and
		// attaching the home fragment rebuilds its view. The view reads the cache again and finds
		// no next class.
		prefs("TODAY_COURSE_INFO").edit().putString("info", course(start.minusHours(4), start.minusHours(2))).commit();
		FragmentManager fm = m.getSupportFragmentManager();
		fm.beginTransaction().detach(fm.findFragmentById(R.id.fl_st_contents)).commitNow();
		fm.beginTransaction().attach(fm.findFragmentById(R.id.fl_st_contents)).commitNow();
		assertEquals("", text(m, R.id.tv_next_class).getText().toString());
	}

	@Test
	public void wifiOnlyTabletWithoutNetworkLogsInOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry is what a device without mobile service reports. With saved
		// credentials, the login then goes ahead in offline mode.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		prefs("sava").edit().putString("userName", "liqiang").putString("passWord", "123456").commit();
		Intent next = login(1, "liqiang", "123456");
		assertEquals("当前以离线模式登录", ShadowToast.getTextOfLatestToast());
		start(TeacherMainActivity.class, next);
		assertEquals("请去更新数据", ShadowToast.getTextOfLatestToast());
	}

	/** Coach 1's hours or booked students this week, from the server's store. */
	static String week(Server server, boolean students) {
		// Counts coach 1's schedules from this Monday up to next Monday by comparing dates as
		// text. With students it sums bookings not in state 3; otherwise it adds whole hours
		// between start and end, so 08:00 to 10:00 adds 2.
		String from = LocalDate.now().with(DayOfWeek.MONDAY).toString(), to = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(7).toString();
		long n = 0;
		for (Server.Schedule s : server.store.schedules) {
			if (s.coachId == 1 && s.startTime.compareTo(from) >= 0 && s.startTime.compareTo(to) < 0) {
				n += students ? server.store.bookings.stream().filter(b -> b.scheduleId == s.id && b.state != 3).count()
						: Duration.between(LocalDateTime.parse(s.startTime.replace(' ', 'T')), LocalDateTime.parse(s.endTime.replace(' ', 'T'))).toHours();
			}
		}
		return n + "";
	}

	@Test
	public void dataUpdateFillsCachesOnlineAndWarnsOffline() {
		TeacherMainActivity m = main("liqiang");
		online(false);
		m.findViewById(R.id.tv_data_change).performClick();
		assertEquals("请在有网络的情况下更新数据", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs("HISTORY_TEACHING_INFO").getString("info", ""));
		online(true);
		m.findViewById(R.id.tv_data_change).performClick();
		waitForToast("数据更新完成");
		for (String f : new String[] {"HISTORY_TEACHING_INFO", "COURSE_TABLE_INFO0", "COURSE_TABLE_INFO1", "COURSE_TABLE_INFO2", "COURSE_TABLE_INFO3", "TODAY_COURSE_INFO"}) {
			// Each cache must hold an answer whose flg is the number 1, written first.
			waitFor(() -> prefs(f).getString("info", "").startsWith("{\"flg\":1"));
		}
		// The day's cache must contain a course starting today.
		assertTrue(prefs("TODAY_COURSE_INFO").getString("info", "").contains("\"startTime\":\"" + LocalDate.now()));
	}

	@Test
	public void pushTokenSyncedMessageShowsDialogOrNotification() {
		TeacherMainActivity m = main("liqiang");
		// The push token kept in the xg_stub preferences must reach coach 1's record on the
		// server.
		waitFor(() -> prefs("xg_stub").getString("token", "x").equals(server.store.coaches.get(0).token));
		push("");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("约课通知", ((TextView) d.findViewById(R.id.item_app_titile)).getText().toString());
		assertEquals("张三预约了您的课程", ((TextView) d.findViewById(R.id.item_app_msg)).getText().toString());
		ActivityManager am = (ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE);
		// A process of this package marked as cached puts the app in the background. The next push
		// then becomes notification 123, which opens the login screen, and it also refreshes the
		// caches.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(m.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(List.of(p));
		push("bookingCourse");
		waitForToast("数据更新完成");
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(123);
		assertEquals("张三预约了您的课程", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(prefs("HISTORY_TEACHING_INFO").getString("info", "").isEmpty());
	}

	/** A lesson signed in and out offline, as the lesson screen stores it under its booking id. */
	static String record(Server.Booking b) {
		String in = LocalDateTime.now().format(TIME);
		// This builds one JSON member keyed by the booking id, with sign-in and sign-out at the
		// same time. Callers wrap the members in braces.
		return "\"" + b.id + "\":{\"bookId\":" + b.id + ",\"studentId\":\"" + b.studentId + "\",\"scheduleId\":" + b.scheduleId
				+ ",\"signInTime\":\"" + in + "\",\"signInPhoto\":\"iVBORw0KGgo\",\"signOutTime\":\"" + in + "\",\"signOutPhoto\":\"iVBORw0KGgo\"}";
	}

	@Test
	public void eachPendingSignInStaysUntilItsOwnUploadIsAnswered() {
		Server.Booking lisi = server.store.bookings.stream().filter(b -> b.studentId == 1002).findFirst().get();
		Server.Booking zhangsan = new Server.Booking();
		zhangsan.id = server.store.nextId++;
		zhangsan.studentId = 1001;
		zhangsan.scheduleId = lisi.scheduleId;
		server.store.bookings.add(zhangsan);
		Intent next = login(1, "liqiang", "123456");
		SharedPreferences image = prefs("Image");
		// Only student 1002's record is queued before the home screen starts its upload.
		image.edit().putString("imageIds", lisi.id + ",").putString("imageContent", "{" + record(lisi) + "}").commit();
		// The start and the queue rewrite happen while the test holds the store's monitor. Once it
		// is released, the first upload's answer must remove only its own id and keep the second
		// record.
		synchronized (server.store) {
			start(TeacherMainActivity.class, next);
			// zhangsan's lesson is signed out offline while lisi's upload waits for the server
			image.edit().putString("imageIds", lisi.id + "," + zhangsan.id + ",").putString("imageContent", "{" + record(lisi) + "," + record(zhangsan) + "}").commit();
		}
		waitFor(() -> !image.getString("imageIds", "").startsWith(lisi.id + ","));
		assertEquals(2, lisi.state);
		assertEquals(zhangsan.id + ",", image.getString("imageIds", ""));
		// A second start uploads the remaining record, leaving an empty id list and an empty JSON
		// object.
		start(TeacherMainActivity.class, null);
		waitFor(() -> "".equals(image.getString("imageIds", "?")));
		assertEquals(2, zhangsan.state);
		assertEquals("{}", image.getString("imageContent", ""));
	}

	@Test
	public void updateInstallsThePackageUnderTheNameItWasSavedAs() {
		File apk = new File("/sdcard/Android/yy-coach.apk");
		// The file is deleted before and after the test so a download left by another run is not
		// mistaken for this one.
		apk.delete();
		// A higher version name on the server makes the home screen offer an update.
		server.store.versions.get("coach").versionname = "1.1";
		signedLikeTheApp(apk);
		TeacherMainActivity m = main("liqiang");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("1.1 版本更新", ((TextView) d.findViewById(R.id.login_titile)).getText().toString());
		d.findViewById(R.id.login_ok).performClick();
		waitForToast("下载成功");
		Intent install = shadowOf(m).getNextStartedActivity();
		// The install intent must point at the same file the download saved.
		assertEquals(Uri.fromFile(apk), install.getData());
		apk.delete();
	}

	@Test
	public void logOutConfirmClearsPasswordAndEndsSession() {
		TeacherMainActivity m = main("liqiang");
		// After the confirm, the saved password is empty, the screen finishes and the server's
		// only session is removed.
		assertEquals(1, server.store.sessions.size());
		m.findViewById(R.id.tv_back_app).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", prefs("sava").getString("passWord", "x"));
		assertTrue(m.isFinishing());
		waitFor(() -> server.store.sessions.isEmpty());
	}
}
