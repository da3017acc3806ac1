/*
 * Drives the coach's side-menu screens under Robolectric against the test server that AppTestBase
 * provides as server. Each test logs in through CoachMainJobsTest.main, clicks a menu entry, and
 * starts the screen from the intent that click launched. Tests then check the text views. Some
 * first change server.store, for example raising the published version or stopping the server, to
 * steer the next answer. Requests finish in the background, so results are awaited with waitFor,
 * waitForToast and the latest shown dialog rather than read at once.
 */
package com.welvivik.yy.coach;

import static com.welvivik.yy.coach.CoachMainJobsTest.main;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.AboutActivity;
import com.welvivik.yy.coach.activity.PasswordChangeActivity;
import com.welvivik.yy.student.StudentSettingsJobsTest;
import com.welvivik.yy.coach.activity.SettingActivity;
import com.welvivik.yy.coach.activity.TeacherInfoActivity;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.coach.activity.TeachingHistoryActivity;
import com.welvivik.yy.coach.data.DealCacheData;

/** Coach side menu screens: profile, teaching history, settings, about, password change. */
public class CoachSettingsJobsTest extends AppTestBase {

	/** Clicks a view and starts the screen that it opens, as the app does. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// The click must come first, because waitForStarted returns the intent that the click
		// launched. Checking its class name before start() makes a wrong navigation fail here
		// instead of starting an unrelated screen.
		from.findViewById(id).performClick();
		Intent next = waitForStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private static String str(Activity a, int id) {
		return text(a, id).getText().toString();
	}

	/**
	 * Each call logs in and builds a new main screen, so no settings state carries over between
	 * tests.
	 */
	private SettingActivity settings() {
		return open(main("liqiang"), R.id.tv_setting, SettingActivity.class);
	}

	@Test
	public void profileShowsTheCoachFromLogin() {
		TeacherInfoActivity info = open(main("liqiang"), R.id.tv_user_info, TeacherInfoActivity.class);
		assertEquals("个人信息", str(info, R.id.tv_tittle));
		// The personal fields are matched with their leading space exactly as shown. The subject,
		// car and school fields have no such space.
		assertEquals(" 李强", str(info, R.id.tv_coach_name));
		assertEquals(" JL0001", str(info, R.id.tv_coach_id));
		assertEquals(" 8", str(info, R.id.tv_coach_old));
		assertEquals(" 1980-06", str(info, R.id.tv_coach_birth));
		assertEquals(" 150502198006150011", str(info, R.id.tv_coach_idcard));
		assertEquals("科目二", str(info, R.id.tv_subject));
		assertEquals("C1", str(info, R.id.tv_coach_car));
		assertEquals("通辽安达驾校", str(info, R.id.tv_coach_school));
		// The class and student totals are computed by CoachMainJobsTest.week from the server's
		// seeded schedules, not fixed numbers, so they follow the test data.
		assertEquals(CoachMainJobsTest.week(server, false), str(info, R.id.tv_class_sum));
		assertEquals(CoachMainJobsTest.week(server, true), str(info, R.id.tv_student_sum));
	}

	@Test
	public void teachingHistoryListsPastLessonsWithStudents() {
		TeacherMainActivity m = main("liqiang");
		// The first visit is made before any data update, so the screen only toasts a request to
		// update, and that instance is discarded.
		open(m, R.id.tv_teaching_info, TeachingHistoryActivity.class);
		assertEquals("请更新数据", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.tv_data_change).performClick();
		// The history is read only after the update's completion toast, so the second opening
		// finds the loaded data.
		waitForToast("数据更新完成");
		TeachingHistoryActivity h = open(m, R.id.tv_teaching_info, TeachingHistoryActivity.class);
		RecyclerView list = (RecyclerView) h.findViewById(R.id.rv_teacher_history);
		// Rows are attached asynchronously, and exactly two past lessons are expected.
		waitFor(() -> list.getChildCount() == 2);
		// The seeded lesson lies two days before today, so its date is derived rather than
		// hard-coded.
		String day = LocalDate.now().minusDays(2).toString();
		View row = list.getChildAt(0);
		assertEquals(day + " 14:00-16:00", text(row, R.id.tv_his_time).getText().toString());
		assertEquals("科目二", text(row, R.id.tv_lession).getText().toString());
		ViewGroup names = (ViewGroup) row.findViewById(R.id.ll_student_name);
		assertEquals("张三\n(主训)", ((TextView) names.getChildAt(0)).getText().toString());
		ViewGroup photos = (ViewGroup) row.findViewById(R.id.ll_student_img);
		// The row keeps two photo slots even for one student: the second exists but is invisible.
		assertEquals(2, photos.getChildCount());
		assertEquals(View.INVISIBLE, photos.getChildAt(1).getVisibility());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = open(settings(), R.id.ll_about, AboutActivity.class);
		assertEquals("关于我们", str(about, R.id.tv_tittle));
		assertEquals("当前版本：1.0", str(about, R.id.tv_version));
	}

	@Test
	public void versionCheckSaysUpToDateOrOffersTheNewerOne() {
		SettingActivity s = settings();
		assertEquals("设置", str(s, R.id.tv_tittle));
		assertEquals("李强", str(s, R.id.tv_coach_name));
		s.findViewById(R.id.ll_version_Update).performClick();
		// With the server's version equal to the app's, the check only toasts that the app is up
		// to date.
		waitForToast("已是最新版本");
		// Raising the published name to 1.1, above the 1.0 that the About screen shows, makes the
		// next check offer an update.
		server.store.versions.get("coach").versionname = "1.1";
		s.findViewById(R.id.ll_version_Update).performClick();
		// The offer dialog appears only after the answer arrives, hence the wait on the latest
		// dialog's type.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("发现新版本,确定更新？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The package that the test server serves fails the app's check, so confirming ends in
		// that failure toast.
		waitForToast("安装包校验失败");
	}

	@Test
	public void failedDownloadAndVersionCheckCloseTheirDialogsAndSaySo() {
		SettingActivity s = settings();
		server.store.versions.get("coach").versionname = "1.1";
		s.findViewById(R.id.ll_version_Update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Stopping the server after the offer is shown but before confirming makes the download
		// itself fail, not the version check.
		server.stop();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server still stopped, a new check fails at the network step, and its dialog
		// must be closed as well.
		s.findViewById(R.id.ll_version_Update).performClick();
		waitForToast("网络错误...");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clearCacheDeletesImagesCachesAndSavedPassword() {
		TeacherMainActivity m = main("liqiang");
		m.findViewById(R.id.tv_data_change).performClick();
		waitForToast("数据更新完成");
		SettingActivity s = open(m, R.id.tv_setting, SettingActivity.class);
		// The expected file is looked up in ImageLoader's disk cache by the photo's full URL. The
		// wait is needed because the loader writes it in the background.
		File photo = ImageLoader.getInstance().getDiskCache().get(LoginActivity.SERVER_URL + "/photo/coach.png");
		waitFor(photo::exists);
		s.findViewById(R.id.ll_del_coach).performClick();
		// Clearing runs synchronously, so the toast and the removed file, directory and
		// preferences are checked without waiting.
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.exists());
		assertFalse(new File(DealCacheData.SDPATH).exists());
		assertEquals("", prefs("HISTORY_TEACHING_INFO").getString("info", ""));
		assertEquals("", prefs("sava").getString("passWord", ""));
		// A second clear finds nothing to delete and reports that the cache is already cleared.
		s.findViewById(R.id.ll_del_coach).performClick();
		assertEquals("缓存已经清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChangeTakesEffectAtTheNextLogin() {
		PasswordChangeActivity p = open(settings(), R.id.ll_password_change, PasswordChangeActivity.class);
		// Fills the current, new and confirmation fields, then submits.
		StudentSettingsJobsTest.fill(p, "123456", "654321", "654321");
		waitForToast("密码修改成功");
		assertEquals("654321", server.store.coaches.get(0).password);
		// After success the current-password field is emptied.
		assertEquals("", str(p, R.id.edt_currpwd));
		// A fresh login with the new password must land on the coach main screen, which proves the
		// server stored it.
		assertEquals(TeacherMainActivity.class.getName(), login(1, "liqiang", "654321").getComponent().getClassName());
	}
}
