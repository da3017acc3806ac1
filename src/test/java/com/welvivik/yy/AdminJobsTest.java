/*
 * Drives the admin screens end to end against the server started in AppTestBase. It covers
 * searching students by certificate number, the hours summary, each category's record list, and
 * logging out. The helpers type and click as a user would, then wait for toasts or for views to
 * fill in, because replies arrive asynchronously through the main looper. The expected values are
 * the records that server returns for these ids.
 */
package com.welvivik.yy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welvivik.yy.admin.activity.SearchCourseActivity;
import com.welvivik.yy.admin.activity.SearchTrainningDetailActivity;
import com.welvivik.yy.admin.activity.SearchTrainningSumActivity;

public class AdminJobsTest extends AppTestBase {

	/** Types the number, presses search and waits for the reply's toast. */
	private static void search(SearchCourseActivity a, String certNo, String msg) {
		text(a, R.id.et_idCard).setText(certNo);
		a.findViewById(R.id.bt_search).performClick();
		// Only the latest toast's text is matched. Back-to-back searches must therefore expect
		// different messages to be told apart, and the sequence below alternates them.
		waitForToast(msg);
	}

	/** Lays the list out as a frame would and returns its rows. */
	private static ListView rows(android.app.Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Robolectric draws no frames, so list rows exist only after measure and layout; the
		// 480x800 exact size is enough for every row expected here.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static SearchTrainningSumActivity summary(String studentId) {
		SearchTrainningSumActivity sum = start(SearchTrainningSumActivity.class, new Intent().putExtra("studentId", studentId));
		// A non-empty name field marks that the summary reply has been applied.
		waitFor(() -> text(sum, R.id.tv_student_name).length() > 0);
		return sum;
	}

	@Test
	public void searchByCertificateNumberListsStudents() {
		SearchCourseActivity a = start(SearchCourseActivity.class, null);
		a.findViewById(R.id.bt_search).performClick();
		// The empty-field check answers without a request, so the toast is read at once without
		// waiting.
		assertEquals("要查询的证件号码不能为空", ShadowToast.getTextOfLatestToast());
		search(a, "150502199901011234", "查询成功");
		ListView list = rows(a, R.id.lv_result);
		assertEquals(1, list.getChildCount());
		assertEquals("150502199901011234", text(list.getChildAt(0), R.id.tv_studentNo).getText().toString());
		assertEquals("C1", text(list.getChildAt(0), R.id.tv_carType).getText().toString());
		search(a, "150502000000000000", "未查询到该学员信息");
		// A search with no match leaves no rows from the previous result.
		assertEquals(0, rows(a, R.id.lv_result).getChildCount());
		// A certificate number ending in a lower-case x is accepted.
		search(a, "15050220000707345x", "查询成功");
		list = rows(a, R.id.lv_result);
		assertEquals("C2", text(list.getChildAt(0), R.id.tv_carType).getText().toString());
		list.getChildAt(0).findViewById(R.id.tv_search).performClick();
		// Clicking the row's search view starts the summary screen and passes that student's id as
		// a string extra.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchTrainningSumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("studentId"));
	}

	@Test
	public void summaryShowsNamePhotoNumberAndHours() {
		SearchTrainningSumActivity sum = summary("1001");
		assertEquals("张三", text(sum, R.id.tv_student_name).getText().toString());
		assertEquals("S2024001", text(sum, R.id.tv_student_no).getText().toString());
		String photo = LoginActivity.SERVER_URL + "/photo/student.png";
		// Waits until the image loader holds the photo bitmap in its memory cache, which shows
		// that the summary loaded the photo from SERVER_URL.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(photo, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		int[] ids = {R.id.tv_sub1TotalHours, R.id.tv_sub1UsedNetedu, R.id.tv_sub1SurplusHours, R.id.tv_sub2TotalHours, R.id.tv_sub2UsedImitate,
				R.id.tv_sub2SurplusHours, R.id.tv_sub2UsedDistence, R.id.tv_sub2SurplusDistence, R.id.tv_sub3TotalHours, R.id.tv_sub3UsedImitate,
				R.id.tv_sub3SurplusHours, R.id.tv_sub3UsedDistence, R.id.tv_sub3SurplusDistence, R.id.tv_sub4TotalHours, R.id.tv_sub4UsedNetedu,
				R.id.tv_sub4SurplusHours};
		String[] want = {"10", "6", "2", "5.5", "2", "10.5", "23", "27", "0", "0", "24", "0", "300", "0", "0", "10"};
		// Each id is checked against the value at the same index in want, so the two arrays must
		// stay aligned.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], text(sum, ids[i]).getText().toString());
		}
	}

	@Test
	public void hoursByCategoryListRecordsOrToast() {
		SearchTrainningSumActivity sum = summary("1001");
		String[] rows = {"上车学习明细", "模拟器训练明细", "理论学习明细", "网络教育明细"};
		int[] counts = {2, 1, 1, 1};
		// Each category row opens the detail screen with isImitate set to its own index as a
		// string, from 0 to 3.
		for (int i = 0; i < 4; i++) {
			ArrayList<View> found = new ArrayList<>();
			// Finds the row by its visible text and clicks the first match.
			sum.getWindow().getDecorView().findViewsWithText(found, rows[i], View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			Intent next = shadowOf(sum).getNextStartedActivity();
			assertEquals(i + "", next.getStringExtra("isImitate"));
			// Robolectric does not launch started activities itself, so the detail screen is built
			// from the captured intent.
			SearchTrainningDetailActivity detail = start(SearchTrainningDetailActivity.class, next);
			assertEquals("150502199901011234", text(detail, R.id.tv_studentCard).getText().toString());
			// Copied into an effectively final local so the lambda can use it.
			int n = counts[i];
			waitFor(() -> rows(detail, R.id.lv_course).getChildCount() == n);
			if (i == 0) {
				// Only category 0 checks row contents: its first row must show the expected state
				// text and 1.5 hours.
				View newest = rows(detail, R.id.lv_course).getChildAt(0);
				assertEquals("强制退出", text(newest, R.id.tv_course_state).getText().toString());
				assertEquals("1.5", text(newest, R.id.tv_course_count).getText().toString());
			}
		}
		SearchTrainningSumActivity other = summary("1003");
		// Calls carCourse directly with a null argument. The detail screen it starts for student
		// 1003 has no hours to list and reports that in a toast.
		other.carCourse(null);
		start(SearchTrainningDetailActivity.class, shadowOf(other).getNextStartedActivity());
		waitForToast("抱歉暂时无该学员的学时信息");
	}

	@Test
	public void backRowLogsTheAdminOut() {
		// Logs in as admin first, so the search screen opens with a server session behind it.
		SearchCourseActivity a = start(SearchCourseActivity.class, login(3, "admin", "admin123"));
		assertTrue(server.store.sessions.containsValue("aadmin"));
		a.findViewById(R.id.ll_Button).performClick();
		assertTrue(a.isFinishing());
		// The logout request is asynchronous, so the test waits until the server has dropped every
		// session.
		waitFor(() -> server.store.sessions.isEmpty());
	}
}
