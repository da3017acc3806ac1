package com.welvivik.yy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Starts the server replacement on 127.0.0.1 and points the app at it; helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		server = Server.start("127.0.0.1", 0);
		System.setProperty("server.url", "http://127.0.0.1:" + server.port());
		LoginActivity.SERVER_URL = System.getProperty("server.url");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, at most ten seconds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent waitForStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
		return controller.setup().get();
	}

	/** LoginActivity as the launcher starts it, past the splash. */
	protected static LoginActivity launch() {
		LoginActivity login = start(LoginActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		return login;
	}

	/** Fills the role's form on the start screen (0 student, 1 coach, 3 admin) and presses the login button. */
	protected static LoginActivity submit(int role, String name, String pwd) {
		LoginActivity login = launch();
		int[] tabs = {R.id.log_rb_one, R.id.log_rb_two, 0, R.id.log_rb_three};
		login.findViewById(tabs[role]).performClick();
		int[][] fields = {{R.id.log_edt_name, R.id.log_edt_pwd}, {R.id.log_edt_names, R.id.log_edt_pwds}, null, {R.id.et_admin_name, R.id.et_admin_pwd}};
		text(login, fields[role][0]).setText(name);
		text(login, fields[role][1]).setText(pwd);
		login.findViewById(R.id.log_button).performClick();
		return login;
	}

	/** Logs in from the start screen; returns the next screen's intent. */
	protected static Intent login(int role, String name, String pwd) {
		return waitForStarted(submit(role, name, pwd));
	}

	/** The package manager reads the file at apk as this app's package, signed as the app is. */
	protected static void signedLikeTheApp(File apk) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = new Signature[] {new Signature("0a0b0c")};
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.getInternalMutablePackageInfo(archive.packageName).signatures = archive.signatures;
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	protected static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	protected static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}
}
