/*
 * Checks login from the start screen for each role against the server from AppTestBase. It covers
 * student, coach and admin success, input and credential errors, coach login while offline,
 * automatic login from saved credentials after the splash, and the guest and hours-lookup entries.
 * Success is judged by the next activity's class and extras, and by values left in the
 * SharedPreferences files info, sava, Image and LoginInfo.
 */
package com.welvivik.yy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.admin.activity.SearchCourseActivity;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.student.activity.MainActivity;

public class LoginJobsTest extends AppTestBase {

	private static void assertNext(Class<?> type, Intent next) {
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	@Test
	public void studentLoginOpensMainWithDataSaved() {
		Intent next = login(0, "zhangsan", "123456");
		assertNext(MainActivity.class, next);
		// Flag is 1 after a real student login, while the guest entry below gives 0.
		assertEquals(1, next.getIntExtra("Flag", -1));
		assertEquals("123456", prefs("info").getString("password", ""));
		assertEquals("1001", prefs("info").getString("studentId", ""));
	}

	@Test
	public void studentLoginMistakesShowTheirMessages() {
		// Blank fields are rejected before any request, so each toast is read at once.
		submit(0, "", "123456");
		assertEquals("亲，请填写用户名！", ShadowToast.getTextOfLatestToast());
		submit(0, "zhangsan", "");
		assertEquals("亲，请填写密码!", ShadowToast.getTextOfLatestToast());
		LoginActivity login = submit(0, "zhangsan", "654321");
		waitForToast("用户名或密码错误");
		// A refused login starts nothing and leaves the login screen open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void coachLoginOpensMainWithDataSaved() {
		// After a log-out, a refused login under another name keeps the previous coach's pending sign-ins.
		prefs("sava").edit().putString("userName", "liqiang").putString("passWord", "").commit();
		prefs("Image").edit().putString("imageIds", "5,").commit();
		submit(1, "wangjun", "654321");
		waitForToast("用户名或密码错误");
		assertEquals("5,", prefs("Image").getString("imageIds", ""));
		assertNext(TeacherMainActivity.class, login(1, "liqiang", "123456"));
		SharedPreferences info = prefs("LoginInfo");
		assertEquals("李强", info.getString("coachName", ""));
		assertEquals("科目二", info.getString("subjectLimit", ""));
		// The saved birthday is the first seven characters of the value the server holds.
		assertEquals(server.store.coaches.get(0).birthday.substring(0, 7), info.getString("coachBirthday", ""));
		// The successful coach login replaces the empty saved password in sava with the one typed.
		assertEquals("123456", prefs("sava").getString("passWord", ""));
	}

	@Test
	public void coachLoginOfflineNeedsTheSavedNameAndPassword() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the mobile network as disconnected so the login takes the offline path.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		LoginActivity login = submit(1, "liqiang", "123456");
		// With no matching saved credentials, the offline check fails at once.
		assertEquals("离线模式下用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// Once the saved name and password match the form, the same click logs in offline.
		prefs("sava").edit().putString("userName", "liqiang").putString("passWord", "123456").commit();
		login.findViewById(R.id.log_button).performClick();
		assertEquals("当前以离线模式登录", ShadowToast.getTextOfLatestToast());
		assertNext(TeacherMainActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
		// The empty session store shows that the offline login made no server login.
		assertTrue(server.store.sessions.isEmpty());
	}

	@Test
	public void adminLoginOpensSearchAndWrongPasswordShowsMsg() {
		LoginActivity login = submit(3, "admin", "admin");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNext(SearchCourseActivity.class, login(3, "admin", "admin123"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.sessions.containsValue("aadmin"));
	}

	@Test
	public void savedPasswordsLogInAfterSplash() {
		// Saved student credentials in info make the login screen sign in by itself after the
		// splash; the server maps this name to id 1002.
		prefs("info").edit().putString("name", "lisi").putString("password", "123456").commit();
		Intent next = waitForStarted(launch());
		assertNext(MainActivity.class, next);
		assertEquals(1, next.getIntExtra("Flag", -1));
		assertEquals("1002", prefs("info").getString("studentId", ""));
		// Cleared so the next launch has only the coach's saved credentials in sava.
		prefs("info").edit().clear().commit();
		prefs("sava").edit().putString("userName", "wangjun").putString("passWord", "123456").commit();
		assertNext(TeacherMainActivity.class, waitForStarted(launch()));
		assertEquals("王军", prefs("LoginInfo").getString("coachName", ""));
	}

	@Test
	public void guestEntryAndHoursLookupWithoutLogin() {
		LoginActivity login = launch();
		// The guest entry opens the student main screen with Flag 0.
		login.findViewById(R.id.log_youke).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNext(MainActivity.class, next);
		assertEquals(0, next.getIntExtra("Flag", -1));
		login = launch();
		// The hours lookup opens the admin search screen without any login and finishes the login
		// screen.
		login.findViewById(R.id.log_common).performClick();
		assertNext(SearchCourseActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}
}
