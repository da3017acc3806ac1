/*
 * Drives the student's personal tab end to end: a logged-in MainActivity is built, the fourth home
 * tab is clicked, and the test waits for the loaded figures before reading them. The static helper
 * personal is also the way into the school-evaluation and settings tests, and opens turns a menu
 * click into the class name of the screen it starts. Every menu check clicks on the same
 * MainActivity in turn, reading each started intent before the next click.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.FeedbackActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.MessageActivity;
import com.welvivik.yy.student.activity.MyAppointActivity;
import com.welvivik.yy.student.activity.MyRecordActivity;
import com.welvivik.yy.student.activity.SchoolEvaluateActivity;
import com.welvivik.yy.student.activity.setting.MySettingActivity;

public class PersonalJobsTest extends AppTestBase {

	/** Logs in as the student and opens the personal tab; waits for the unread badge. */
	static ActivityController<MainActivity> personal(String name) {
		// setup() takes the activity through create, start and resume with the login intent, so
		// the tab click acts on a shown screen.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login(0, name, "123456")).setup();
		c.get().findViewById(R.id.home_tab_four).performClick();
		// The unread total is filled only after a load finishes, so callers wait for its text to
		// turn non-empty before asserting on the panel.
		waitFor(() -> !text(c.get(), R.id.tv_per_total).getText().toString().isEmpty());
		return c;
	}

	/** Clicks the view and returns the class name of the screen it starts. */
	static String opens(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return waitForStarted(main).getComponent().getClassName();
	}

	@Test
	public void personalCentreShowsTheStudentAndOpensEachMenu() {
		MainActivity main = personal("zhangsan").get();
		assertEquals("张三：S2024001", text(main, R.id.tv_per_name).getText().toString());
		assertEquals("2", text(main, R.id.tv_per_noworder).getText().toString());
		assertEquals("30", text(main, R.id.tv_per_totalcourse).getText().toString());
		assertEquals("240.00", text(main, R.id.tv_per_consume).getText().toString());
		assertEquals("760.00元", text(main, R.id.tv_per_surplus).getText().toString());
		assertEquals("车型：C1    当前状态：科目二", text(main, R.id.tv_per_cartype).getText().toString());
		assertEquals("4", text(main, R.id.tv_per_total).getText().toString());

		main.findViewById(R.id.iv_setting).performClick();
		Intent setting = waitForStarted(main);
		assertEquals(MySettingActivity.class.getName(), setting.getComponent().getClassName());
		// The settings screen receives the student's name and photo URL as extras; only the ending
		// of the photo path is checked, so the server's host and port may vary.
		assertEquals("张三", setting.getStringExtra("name"));
		assertTrue(setting.getStringExtra("photo_url").endsWith("/photo/student.png"));
		// Each opens call clicks on the same MainActivity, so the started intents are checked one
		// at a time in click order.
		assertEquals(MessageActivity.class.getName(), opens(main, R.id.ll_tomessage));
		assertEquals(MyAppointActivity.class.getName(), opens(main, R.id.ll_myappoint));
		assertEquals(MyRecordActivity.class.getName(), opens(main, R.id.ll_myrecord));
		assertEquals(FeedbackActivity.class.getName(), opens(main, R.id.ll_feedback));
		assertEquals(SchoolEvaluateActivity.class.getName(), opens(main, R.id.ll_school_evaluate));

		main.findViewById(R.id.ll_addcourse).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("请求加课", text(add.getWindow().getDecorView(), R.id.login_titile).getText().toString());
		// Confirming the add-course dialog must close it; isShowing is read right after the click
		// without any wait.
		add.findViewById(R.id.login_ok).performClick();
		assertFalse(add.isShowing());
	}
}
