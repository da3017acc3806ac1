/*
 * Runs in native graphics mode so the window can be drawn into a real bitmap. The single test uses
 * the server URL passed as a system property, or else starts its own server, and it stops only a
 * server it started itself.
 */
package com.welvivik.yy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * The app starts as the launcher starts it: splash, then the login form with its three roles.
 * Also the README's start command: -Dstart.server=URL points it at a running server replacement
 * (else one is started here), and the login screen is saved as target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashThenLoginFormWithThreeRoles() throws Exception {
		String url = System.getProperty("start.server");
		// The server is started only when no URL is given; otherwise it stays null and is left
		// alone at the end.
		Server server = url == null ? Server.start("127.0.0.1", 0) : null;
		System.setProperty("server.url", url == null ? "http://127.0.0.1:" + server.port() : url);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Right after setup, the splash is the most recent dialog.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		// Advances the main looper's clock by 600 ms without waiting in real time, which is enough
		// for the splash to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(splash.isShowing());
		// SERVER_URL must equal the server.url property that was set before the activity was
		// built.
		assertEquals(System.getProperty("server.url"), LoginActivity.SERVER_URL);

		RadioGroup roles = (RadioGroup) login.findViewById(R.id.action0);
		assertEquals(3, roles.getChildCount());
		int[] tabs = {R.id.log_rb_one, R.id.log_rb_two, R.id.log_rb_three};
		int[] groups = {R.id.log_ll_one, R.id.log_ll_two, R.id.log_ll_three};
		// Going from the last tab to the first means every click must switch groups. After each
		// click, exactly the group at the same index is visible.
		for (int i = 2; i >= 0; i--) {
			login.findViewById(tabs[i]).performClick();
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j, login.findViewById(groups[j]).getVisibility() == View.VISIBLE);
			}
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.log_youke).getVisibility());

		View screen = login.getWindow().getDecorView();
		// setup() has already laid out the window, which gives the decor view the size used for
		// the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, so a target directory must exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		if (server != null) {
			server.stop();
		}
	}
}
