/*
 * Tests the student settings screen, reached from the personal tab through settings: the hours
 * summary, about page, cache clearing, password change, version update and logout. The password
 * test routes the app through a local HttpServer made by front, which records each request line
 * and passes the exchange on to the test server, so the calls the screen makes can be counted.
 * info reads the preferences that hold the saved password and student id.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static com.welvivik.yy.student.PersonalJobsTest.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.admin.activity.SearchTrainningSumActivity;
import com.welvivik.yy.coach.activity.AboutActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.setting.ChangePwdActivity;
import com.welvivik.yy.student.activity.setting.MySettingActivity;

public class StudentSettingsJobsTest extends AppTestBase {

	static MySettingActivity settings(String name) {
		MainActivity main = personal(name).get();
		main.findViewById(R.id.iv_setting).performClick();
		return start(MySettingActivity.class, waitForStarted(main));
	}

	static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	@Test
	public void settingsShowTheStudentAndOpenHoursAndAboutAndClearTheCache() {
		MySettingActivity screen = settings("zhangsan");
		assertEquals("设置中心", text(screen, R.id.main_title).getText().toString());
		assertEquals("张三", text(screen, R.id.tv_set_name).getText().toString());

		screen.findViewById(R.id.tv_searchCourse).performClick();
		Intent hours = waitForStarted(screen);
		// The hours screen gets the student id as a string extra; the summary screen comes from
		// the admin package and loads the totals itself.
		assertEquals("1001", hours.getStringExtra("studentId"));
		SearchTrainningSumActivity sum = start(SearchTrainningSumActivity.class, hours);
		waitFor(() -> text(sum, R.id.tv_student_name).length() > 0);
		assertEquals("张三", text(sum, R.id.tv_student_name).getText().toString());
		assertEquals("10", text(sum, R.id.tv_sub1TotalHours).getText().toString());
		assertEquals("5.5", text(sum, R.id.tv_sub2TotalHours).getText().toString());

		screen.findViewById(R.id.tv_about).performClick();
		AboutActivity about = start(AboutActivity.class, waitForStarted(screen));
		assertEquals("当前版本：1.0", text(about, R.id.tv_version).getText().toString());

		screen.findViewById(R.id.tv_clean).performClick();
		waitForToast("清理完毕");
		// Clearing the cache also drops the saved password and student id.
		assertEquals("", info().getString("password", ""));
		assertEquals("", info().getString("studentId", ""));
	}

	@Test
	public void changePasswordChecksEachFieldAndChangesItOnTheServer() throws IOException {
		MySettingActivity screen = settings("lisi");
		screen.findViewById(R.id.tv_changepwd).performClick();
		ChangePwdActivity pwd = start(ChangePwdActivity.class, waitForStarted(screen));
		// Each row holds the old password, new password, repeat and expected toast; they run in
		// order, and the third row shows that a blank repeat counts as missing.
		String[][] cases = {{"", "", "", "请输入原始密码！"}, {"123456", "", "", "请输入新密码！"}, {"123456", "abc", " ", "请再次输入密码！"},
				{"123456", "abc", "abd", "两次输入的新密码不一致!"}, {"123456", "123456", "123456", "原始密码和新密码不可相同!"}};
		for (String[] c : cases) {
			fill(pwd, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The HttpServer's handler threads add to this list while the test thread reads it.
		List<String> seen = new CopyOnWriteArrayList<>();
		HttpServer front = front(seen);
		try {
			fill(pwd, "654321", "abc123", "abc123");
			waitForToast("原密码错误");
			// A wrong old password keeps the typed new password.
			assertEquals("abc123", text(pwd, R.id.edt_newpwd).getText().toString());
			fill(pwd, "123456", "abc123", "abc123");
			waitForToast("密码修改成功");
		} finally {
			front.stop(0);
		}
		// Success clears the old-password field, and the second stored student's password is now
		// the new one.
		assertEquals("", text(pwd, R.id.edt_currpwd).getText().toString());
		assertEquals("abc123", server.store.students.get(1).password);
		// Only password requests are kept; there must be exactly two, one for the wrong old
		// password and one for the right one.
		seen.removeIf(r -> !r.contains("Pwd"));
		assertEquals(List.of("POST /app/modifyAppStudentPwd", "POST /app/modifyAppStudentPwd"), seen);
	}

	/** Points the app at a port of its own that notes each request line and hands the request to the server replacement. */
	HttpServer front(List<String> seen) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 leaves it at the default.
		HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		front.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// The exchange is answered by the test server, so responses are the same as without
			// the front.
			server.handle(ex);
		});
		front.start();
		// Every later request the app makes goes through here until SERVER_URL is set again.
		LoginActivity.SERVER_URL = "http://127.0.0.1:" + front.getAddress().getPort();
		return front;
	}

	public static void fill(ChangePwdActivity pwd, String old, String one, String two) {
		text(pwd, R.id.edt_currpwd).setText(old);
		text(pwd, R.id.edt_newpwd).setText(one);
		text(pwd, R.id.edt_newpwds).setText(two);
		pwd.findViewById(R.id.btn_change_sub).performClick();
	}

	@Test
	public void versionCheckSaysUpToDateOrOffersTheNewerVersionAndInstallsItsDownload() {
		MySettingActivity screen = settings("zhangsan");
		screen.findViewById(R.id.tv_update).performClick();
		waitForToast("当前版本为最新版本，无需更新");
		// Raising the server's student version name makes the next check offer an update.
		server.store.versions.get("student").versionname = "1.1";
		screen.findViewById(R.id.tv_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_titile) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("1.1 版本更新", text(offer.getWindow().getDecorView(), R.id.login_titile).getText().toString());
		assertEquals("修复已知问题，优化预约体验", text(offer.getWindow().getDecorView(), R.id.login_msg).getText().toString());
		assertEquals("立即更新", text(offer.getWindow().getDecorView(), R.id.login_ok).getText().toString());
		offer.findViewById(R.id.login_cancel).performClick();
		assertFalse(offer.isShowing());

		// The package is saved under the server's file name; that file is checked and installed.
		File apk = new File("/sdcard/Android/yy-student.apk");
		apk.delete();
		signedLikeTheApp(apk);
		screen.findViewById(R.id.tv_update).performClick();
		// The second offer is a new dialog, so the wait excludes the one cancelled above.
		waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().findViewById(R.id.login_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_ok).performClick();
		Intent install = waitForStarted(screen);
		// The install intent points at the downloaded file itself.
		assertEquals(Uri.fromFile(apk), install.getData());
		apk.delete();
	}

	@Test
	public void logOutEndsTheSessionAndGoesBackToTheStart() {
		MySettingActivity screen = settings("zhangsan");
		screen.findViewById(R.id.btn_exit).performClick();
		// Logging out kills the process; the shadow records the kill instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(screen.isFinishing());
		// A default of x means the key must be present and hold an empty string, not merely be
		// absent.
		assertEquals("", info().getString("password", "x"));
		// The server drops the session only after the screen has finished, so this waits for it.
		waitFor(() -> server.store.sessions.isEmpty());
		LoginActivity login = launch();
		// A fresh start does not skip ahead to another screen, keeps the login name and leaves the
		// password empty.
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
		assertEquals("zhangsan", text(login, R.id.log_edt_name).getText().toString());
		assertEquals("", text(login, R.id.log_edt_pwd).getText().toString());
	}
}
