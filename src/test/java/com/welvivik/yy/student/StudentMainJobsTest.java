/*
 * Covers the student MainActivity's entry paths: browsing as a guest until a login is required,
 * the double back press that exits, and push messages handled by MessageReceiver. url clicks a tab
 * and reads the URL last loaded into the visible WebView fragment. The back test turns System.exit
 * into an exception with a SecurityManager. The push test changes the reported process importance
 * to switch between an in-app dialog and a notification.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.LoginActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.MyRecordActivity;
import com.welvivik.yy.student.receiver.MessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;

import server.Server;
import com.welvivik.yy.student.utils.UrlConstant;

public class StudentMainJobsTest extends AppTestBase {

	private static String url(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		WebView[] web = new WebView[1];
		// Fragments may appear only after the click, so the scan repeats until a visible fragment
		// with a WebView root is found; the one-element array carries the match out of the lambda.
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f.isVisible() && f.getView() instanceof WebView) {
					web[0] = (WebView) f.getView();
				}
			}
			return web[0] != null;
		});
		// The shadow records the last URL handed to the WebView.
		return shadowOf(web[0]).getLastLoadedUrl();
	}

	@Test
	public void guestTabsAskToLoginThenLoginReturnsLoggedIn() {
		// This is the app's top-level LoginActivity, not the student one imported above, so it is
		// named in full.
		com.welvivik.yy.LoginActivity top = launch();
		top.findViewById(R.id.log_youke).performClick();
		MainActivity guest = start(MainActivity.class, shadowOf(top).getNextStartedActivity());
		assertEquals(UrlConstant.HOME_URL_STRING, url(guest, R.id.home_tab_one));
		assertEquals(UrlConstant.MAP_URL_STRING, url(guest, R.id.home_tab_three));
		// As a guest, the personal tab opens a login prompt instead of the panel.
		guest.findViewById(R.id.home_tab_four).performClick();
		Dialog gate = ShadowDialog.getLatestDialog();
		assertEquals("亲，该功能需要登录，是否前往登录？", ((TextView) gate.findViewById(R.id.login_msg)).getText().toString());
		gate.findViewById(R.id.login_ok).performClick();
		Intent next = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, next);
		// An empty name and then an empty password are each refused with a toast.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.edt_login_name).setText("lisi");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.edt_login_pwd).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		next = waitForStarted(login);
		// The started main screen carries Flag 1, the guest screen finishes, and the login has
		// stored student and school details in the info preferences.
		assertEquals(1, next.getIntExtra("Flag", 0));
		assertTrue(guest.isFinishing());
		assertEquals("1002", prefs("info").getString("studentId", ""));
		assertEquals("1", prefs("info").getString("schoolId", ""));
		assertEquals("通辽安达驾校", prefs("info").getString("schoolName", ""));
		MainActivity main = start(MainActivity.class, next);
		main.findViewById(R.id.home_tab_two).performClick();
		// The title view can be found only once the second tab's content is shown, so the wait is
		// for it to exist.
		waitFor(() -> text(main, R.id.main_title) != null);
		assertEquals("预约课程", text(main, R.id.main_title).getText().toString());
	}

	private MainActivity main(String name) {
		return start(MainActivity.class, login(0, name, "123456"));
	}

	@Test
	public void backPressToastsFirstAndLeavesOnSecond() {
		MainActivity main = main("zhangsan");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns; the screen stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// checkPermission is left empty so that setting and clearing the manager and every other
		// check pass, while checkExit throws with the status instead of letting the JVM exit.
		SecurityManager trap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(trap);
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not call System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The screen is finishing even though the exit call was cut short, so finish ran before
		// it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushTokenSyncedAndMessageShowsDialogOrNotification() {
		MainActivity main = main("wangwu");
		Server.Student wangwu = server.store.students.get(2);
		// The push token is sent to the server after login; the wait ends when the third stored
		// student's token is filled.
		waitFor(() -> !wangwu.token.isEmpty());
		// It must equal the token kept in the app's xg_stub preferences.
		assertEquals(main.getSharedPreferences("xg_stub", 0).getString("token", ""), wangwu.token);
		Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "签退通知")
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "本次训练已结束").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"cmd\":\"signOut\"}");
		// Called directly with the main screen as context while the app counts as in the
		// foreground, so a dialog is shown in it.
		new MessageReceiver().onReceive(main, push);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("签退通知", ((TextView) dialog.findViewById(R.id.item_app_titile)).getText().toString());
		assertEquals("本次训练已结束", ((TextView) dialog.findViewById(R.id.item_app_msg)).getText().toString());
		dialog.findViewById(R.id.item_app_know).performClick();
		// Tapping the dialog's button opens the records screen and closes the dialog.
		assertEquals(MyRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());

		ActivityManager.RunningAppProcessInfo back = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
		// A single process for this package with IMPORTANCE_CACHED makes the app look
		// backgrounded, so the same push must post a notification instead of a dialog.
		back.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(back));
		// putExtra changes and returns the same intent, so only the title differs from the first
		// push.
		new MessageReceiver().onReceive(main, push.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "预约提醒"));
		// No new dialog appeared: the latest is still the first one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("预约提醒", shadowOf(n).getContentTitle().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification opens the top-level LoginActivity rather than the main screen.
		assertEquals(com.welvivik.yy.LoginActivity.class.getName(), open.getComponent().getClassName());
	}
}
