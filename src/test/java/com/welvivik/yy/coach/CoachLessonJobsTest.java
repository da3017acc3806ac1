/*
 * Robolectric tests for the coach's lesson work: the day's teaching plan and a student's completed
 * lessons, sign-in and sign-out with camera photos online and offline, and the evaluation list and
 * form. The static helpers log in, open home tiles, find rows in laid-out lists, page lists and
 * switch the emulated mobile network; CoachInfoJobsTest imports them. lesson() adds schedules and
 * bookings to the fake server's store before a screen is opened, so that screen loads them from
 * the server.
 */
package com.welvivik.yy.coach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.coach.activity.home.AppointArrangeActivity;
import com.welvivik.yy.coach.activity.home.EvaluateDetailActivity;
import com.welvivik.yy.coach.activity.home.StudentTrainingActivity;
import com.welvivik.yy.coach.activity.home.TeacherEvaluateActivity;
import com.welvivik.yy.coach.activity.home.TeachingPlanActivity;
import com.welvivik.yy.common.LYJApplication;

import server.Server;

public class CoachLessonJobsTest extends AppTestBase {

	static TeacherMainActivity main() {
		// Logs in with the coach's user name and password, then starts the home screen with the
		// intent that login returns.
		return start(TeacherMainActivity.class, login(1, "liqiang", "123456"));
	}

	/** Taps a tile of the coach's home screen and starts the screen it opens. */
	static <T extends Activity> T tile(TeacherMainActivity main, int id, Class<T> type) {
		main.findViewById(id).performClick();
		Intent next = waitForStarted(main);
		// The started intent must name the expected screen, so a tile that opens a different
		// screen fails here rather than in a later lookup.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Lays the list out with the given height and returns the row whose view id shows the text. */
	static View row(RecyclerView rv, int height, int id, String text) {
		// Rows get views only after measure and layout, so the list is laid out 1080 wide at the
		// given height. A tall height such as 8000 binds many rows at once, while a height of 1
		// binds only the top ones.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, height);
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView t = text(rv.getChildAt(i), id);
			// Matching uses contains, so a date-and-minute prefix also finds a label that goes on
			// with an end time. The first matching child wins, and null means no bound row
			// matched.
			if (t != null && t.getText().toString().contains(text)) return rv.getChildAt(i);
		}
		return null;
	}

	static void waitForRow(RecyclerView rv, int id, String text) {
		waitFor(() -> row(rv, 8000, id, text) != null);
	}

	/** Scrolls to the footer, as the user does, and waits out the list's two seconds. */
	static void loadMore(RecyclerView rv) {
		// This call only lays the list out 1 pixel high so the scroll below reaches the footer.
		// Its search for id 0 and its result are ignored.
		row(rv, 1, 0, "");
		rv.scrollBy(0, 10000);
		// Running the main looper two seconds ahead lets the list's delayed load of the next page
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** A lesson of coach 1 for the student, starting at start ("yyyy-MM-dd HH:mm:ss"), in the given state. */
	Server.Booking lesson(long studentId, String start, int state) {
		// Reuses coach 1's schedule that starts at exactly this time, so several bookings can
		// share one slot. Otherwise a new schedule is added with the next id.
		Server.Schedule s = server.store.schedules.stream().filter(x -> x.coachId == 1 && x.startTime.equals(start)).findFirst().orElseGet(() -> {
			Server.Schedule n = new Server.Schedule();
			n.id = server.store.nextId++;
			n.coachId = 1;
			n.startTime = start;
			// The end is two hours after the start, made by adding 2 to the hour field: 08:00:00
			// becomes 10:00:00, with the date and minutes kept.
			n.endTime = start.substring(0, 11) + (Integer.parseInt(start.substring(11, 13)) + 2) + start.substring(13);
			server.store.schedules.add(n);
			return n;
		});
		Server.Booking b = new Server.Booking();
		// Bookings and schedules draw from the same nextId counter, so their ids never collide
		// within the store.
		b.id = server.store.nextId++;
		b.studentId = studentId;
		b.scheduleId = s.id;
		b.state = state;
		b.studyType = 1;
		// Only state 2 bookings, the completed lessons in these tests, get a sign-out time, which
		// is the schedule's end.
		b.signOutTime = state == 2 ? s.endTime : "";
		server.store.bookings.add(b);
		return b;
	}

	Server.Booking lisi() {
		// Student 1002's first booking in the store: the seeded lesson the tests sign in, sign out
		// and evaluate.
		return server.store.bookings.stream().filter(b -> b.studentId == 1002).findFirst().get();
	}

	@Test
	public void teachingPlanFoldsOutStudentsAndPagesTheirCompletedLessons() {
		String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
		Server.Schedule lisi = server.store.schedules.stream().filter(s -> s.id == lisi().scheduleId).findFirst().get();
		// This is a second slot of coach 1 today, other than student 1002's. It gets a pending
		// booking for student 1001, and a completed lesson yesterday with grade score 1 feeds that
		// student's completed list.
		Server.Schedule other = server.store.schedules.stream().filter(s -> s.coachId == 1 && s.startTime.startsWith(LocalDate.now().toString()) && s != lisi).findFirst().get();
		lesson(1001, other.startTime, 0);
		lesson(1001, yesterday, 2).coachGradeScore = "1";
		TeachingPlanActivity plan = tile(main(), R.id.ll_teaching_plan, TeachingPlanActivity.class);
		assertEquals("今日教学", text(plan, R.id.tv_tittle).getText());
		RecyclerView rv = (RecyclerView) plan.findViewById(R.id.rv_teacher_plan);
		// Waiting for the slot booked here shows the plan was loaded from the server after these
		// bookings were added.
		waitForRow(rv, R.id.tv_class_time, other.startTime.substring(0, 16));
		View li = row(rv, 8000, R.id.tv_class_time, lisi.startTime.substring(0, 16));
		// The label is the start to the minute, a dash and the end's HH:mm, led by two spaces, as
		// the booking count label is too.
		assertEquals("  " + lisi.startTime.substring(0, 16) + "-" + lisi.endTime.substring(11, 16), text(li, R.id.tv_class_time).getText());
		assertEquals("科目二", text(li, R.id.tv_subject).getText());
		assertEquals("  1", text(li, R.id.tv_book_sum).getText());
		assertEquals("姓名: 李四", text(li, R.id.tv_student_name).getText());
		View zs = row(rv, 8000, R.id.tv_class_time, other.startTime.substring(0, 16));
		// Details start folded. Each tap on show-more toggles them and switches that control's
		// label.
		assertEquals(View.GONE, zs.findViewById(R.id.ll_detail).getVisibility());
		zs.findViewById(R.id.tv_show_more).performClick();
		assertEquals(View.VISIBLE, zs.findViewById(R.id.ll_detail).getVisibility());
		assertEquals("收起", text(zs, R.id.tv_show_more).getText());
		assertEquals("学员号: S2024001", text(zs, R.id.tv_student_number).getText());
		assertEquals("手机号:13804750101", text(zs, R.id.tv_evaluate).getText());
		assertEquals("副训", text(zs, R.id.tv_student_lv).getText());
		zs.findViewById(R.id.tv_show_more).performClick();
		assertEquals(View.GONE, zs.findViewById(R.id.ll_detail).getVisibility());

		// The view with id 0 in the row is the tap target that opens the student's lessons. The
		// intent carries the student id as a string.
		zs.findViewById(0).performClick();
		Intent next = waitForStarted(plan);
		assertEquals("1001", next.getStringExtra("studentId"));
		AppointArrangeActivity done = start(AppointArrangeActivity.class, next);
		assertEquals("张三", text(done, R.id.tv_student_name).getText());
		assertEquals("S2024001", text(done, R.id.tv_student_id).getText());
		RecyclerView lessons = (RecyclerView) done.findViewById(R.id.rv_recyclerview);
		waitForRow(lessons, R.id.tv_course_time, yesterday.substring(0, 16));
		// The grade score of 1 set on yesterday's lesson is shown as a word label in the coach
		// evaluation field.
		assertEquals("优秀", text(row(lessons, 8000, R.id.tv_course_time, yesterday.substring(0, 16)), R.id.tv_coach_evaluate).getText());
		// The lesson five days back is not on the first page, so it appears only after loadMore().
		String first = LocalDate.now().minusDays(5) + " 08:00";
		assertNull(row(lessons, 8000, R.id.tv_course_time, first));
		loadMore(lessons);
		waitForRow(lessons, R.id.tv_course_time, first);
		assertEquals("李强", text(row(lessons, 8000, R.id.tv_course_time, first), R.id.tv_coach_name).getText());
	}

	/** A server that leaves out the empty booking list of a slot with no students. */
	@Test
	public void aCachedSlotWithoutItsBookingListShowsWithNoStudents() {
		TeacherMainActivity main = main();
		String today = LocalDate.now().toString();
		// The cached answer has no booking list for the slot. Its subjectLimit of 2 is still shown
		// as the subject.
		prefs("TODAY_COURSE_INFO").edit().putString("info", "{\"flg\":\"1\",\"msg\":\"查询成功\",\"dayCourseList\":[{\"scheduleId\":1,\"startTime\":\"" + today
				+ " 08:00:00\",\"endTime\":\"" + today + " 10:00:00\",\"subjectLimit\":\"2\"}]}").commit();
		// Going offline before opening the plan makes it read this cache instead of the server.
		online(false);
		TeachingPlanActivity plan = tile(main, R.id.ll_teaching_plan, TeachingPlanActivity.class);
		View slot = row((RecyclerView) plan.findViewById(R.id.rv_teacher_plan), 8000, R.id.tv_class_time, today + " 08:00-10:00");
		// A slot without a booking list counts zero students and hides the show-more control.
		assertEquals("  0", text(slot, R.id.tv_book_sum).getText());
		assertEquals("科目二", text(slot, R.id.tv_subject).getText());
		assertEquals(View.GONE, slot.findViewById(R.id.tv_show_more).getVisibility());
	}

	@Test
	public void completedLessonsShowALessonWithoutEndTimeAndSayWhenLoadingFails() {
		String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
		Server.Schedule other = server.store.schedules.stream().filter(s -> s.coachId == 1 && s.startTime.startsWith(LocalDate.now().toString()) && s.id != lisi().scheduleId).findFirst().get();
		lesson(1001, other.startTime, 0);
		long done = lesson(1001, yesterday, 2).scheduleId;
		TeacherMainActivity main = main();
		// The end time is blanked after login but before the plan is opened, so the completed list
		// shows the start followed by a bare dash.
		server.store.schedules.stream().filter(s -> s.id == done).findFirst().get().endTime = "";
		TeachingPlanActivity plan = tile(main, R.id.ll_teaching_plan, TeachingPlanActivity.class);
		RecyclerView rv = (RecyclerView) plan.findViewById(R.id.rv_teacher_plan);
		waitForRow(rv, R.id.tv_class_time, other.startTime.substring(0, 16));
		row(rv, 8000, R.id.tv_class_time, other.startTime.substring(0, 16)).findViewById(0).performClick();
		Intent next = waitForStarted(plan);
		RecyclerView lessons = (RecyclerView) start(AppointArrangeActivity.class, next).findViewById(R.id.rv_recyclerview);
		waitForRow(lessons, R.id.tv_course_time, yesterday);
		assertEquals(yesterday + "-", text(row(lessons, 8000, R.id.tv_course_time, yesterday), R.id.tv_course_time).getText());

		// With the server stopped, reopening the same lesson list gives the load-failure toast and
		// leaves no dialog showing.
		server.stop();
		start(AppointArrangeActivity.class, next);
		waitForToast("网络错误，加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static Button button(StudentTrainingActivity a) {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_student_train);
		// Waits for student 1002's row in the training list and returns that row's teaching
		// button.
		waitForRow(rv, R.id.tv_student_name, "李四");
		return (Button) row(rv, 8000, R.id.tv_student_name, "李四").findViewById(R.id.bt_teaching);
	}

	/** Taps lisi's button, takes the photo as the camera gives it and confirms it; returns the button. */
	static Button teach(StudentTrainingActivity a, String title) {
		Button b = button(a);
		b.performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// The result carries the bitmap in the data extra, as a camera capture result without an
		// output file does. The screen then shows a confirm dialog with the given title.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.tv_dialog_tittle)).getText());
		d.findViewById(R.id.bt_send_img).performClick();
		return b;
	}

	@Test
	public void signInAndOutWithPhotosIsHeldByTheServer() {
		StudentTrainingActivity a = tile(main(), R.id.ll_training_student, StudentTrainingActivity.class);
		// The first tap shows the current subject and starts the camera. Cancelling the camera
		// gives the no-photo toast.
		button(a).performClick();
		assertEquals("本次课程： 科目二", text(a, R.id.tv_now_subject).getText());
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		waitForToast("您还没有拍照");
		Button b = teach(a, "确定教学开始？");
		waitForToast("开始教学");
		assertEquals("完成教学", b.getText());
		// State 1 marks the lesson as started. A photo size over 1000 bytes shows the image
		// reached the server.
		assertEquals(1, lisi().state);
		assertTrue(lisi().signInPhotoSize > 1000);
		teach(a, "确定完成教学？");
		waitForToast("完成教学");
		// After finishing, the button is hidden and the booking reaches state 2 with its sign-out
		// photo.
		assertEquals(View.INVISIBLE, b.getVisibility());
		assertEquals(2, lisi().state);
		assertTrue(lisi().signOutPhotoSize > 1000);
	}

	@Test
	public void offlineSignInAndOutIsUploadedAtTheNextStart() {
		// The map is static, so its entries would otherwise carry over between tests run in one
		// process.
		LYJApplication.bookingTrainningMap.clear();
		TeacherMainActivity main = main();
		StudentTrainingActivity a = tile(main, R.id.ll_training_student, StudentTrainingActivity.class);
		// Waiting until the day's course cache names the student ensures the offline screen has a
		// row to show.
		waitFor(() -> a.getSharedPreferences("TODAY_COURSE_INFO", 0).getString("info", "").contains("李四"));
		online(false);
		a.finish();
		StudentTrainingActivity off = tile(main, R.id.ll_training_student, StudentTrainingActivity.class);
		Button b = teach(off, "确定教学开始？");
		assertEquals("完成教学", b.getText());
		teach(off, "确定完成教学？");
		assertEquals(View.INVISIBLE, b.getVisibility());
		// Offline, the booking id is queued in the Image preferences as the id followed by a
		// comma, and the server state stays 0.
		assertEquals(lisi().id + ",", off.getSharedPreferences("Image", 0).getString("imageIds", ""));
		assertEquals(0, lisi().state);
		online(true);
		// Starting the home screen again with the network back uploads the queue. The queue
		// empties, and both photos and state 2 reach the server.
		start(TeacherMainActivity.class, null);
		waitFor(() -> "".equals(off.getSharedPreferences("Image", 0).getString("imageIds", "?")));
		assertEquals(2, lisi().state);
		assertTrue(lisi().signInPhotoSize > 1000 && lisi().signOutPhotoSize > 1000);
	}

	@Test
	public void aFailedLoadShowsTheStoredSchedule() {
		TeacherMainActivity main = main();
		StudentTrainingActivity a = tile(main, R.id.ll_training_student, StudentTrainingActivity.class);
		// The first visit fills the stored schedule. The second, with the server stopped, toasts
		// the failure yet still shows the stored row, its start button and the subject.
		button(a);
		a.finish();
		server.stop();
		StudentTrainingActivity again = tile(main, R.id.ll_training_student, StudentTrainingActivity.class);
		waitForToast("网络错误，加载失败");
		assertEquals("开始教学", button(again).getText());
		assertEquals("本次课程： 科目二", text(again, R.id.tv_now_subject).getText());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsSent() {
		TeacherMainActivity main = main();
		main.findViewById(R.id.ll_training_student).performClick();
		ActivityController<StudentTrainingActivity> c = Robolectric.buildActivity(StudentTrainingActivity.class, waitForStarted(main)).setup();
		button(c.get()).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		// The camera result arrives at the recreated instance, so the booking being taught must
		// survive recreation for the dialog and the upload to follow.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定教学开始？", ((TextView) d.findViewById(R.id.tv_dialog_tittle)).getText());
		d.findViewById(R.id.bt_send_img).performClick();
		waitForToast("开始教学");
		assertEquals(1, lisi().state);
	}

	/** Lessons started offline are still open, and the stored course index is of a list in which the first course was not the current one. */
	@Test
	public void openLessonsOfAnEarlierListKeepTheCurrentCourse() {
		Server.Schedule now = server.store.schedules.stream().filter(s -> s.id == lisi().scheduleId).findFirst().get();
		// Removing coach 1's earlier slots today leaves student 1002's slot first in the day's
		// list, at index 0.
		server.store.schedules.removeIf(s -> s.coachId == 1 && s.startTime.startsWith(now.startTime.substring(0, 10)) && s.startTime.compareTo(now.startTime) < 0);
		TeacherMainActivity main = main();
		// The stored button state says one lesson was started and not ended, at course index 1 of
		// an earlier list.
		prefs("BUTTON_static").edit().putString("StartCount", "1").putString("EndCount", "").putString("nowCourseIndex", "1").commit();
		StudentTrainingActivity a = tile(main, R.id.ll_training_student, StudentTrainingActivity.class);
		assertEquals("开始教学", button(a).getText());
		assertEquals("本次课程： 科目二", text(a, R.id.tv_now_subject).getText());
		// Opening the screen resets the index to 0 and shows the start button for the current
		// course.
		assertEquals("0", prefs("BUTTON_static").getString("nowCourseIndex", ""));
	}

	@Test
	public void evaluationsPageAndAFullEvaluationShowsAfterRefresh() {
		// A completed lesson yesterday gives student 1002 a row that can be evaluated.
		lesson(1002, LocalDate.now().minusDays(1) + " 08:00:00", 2);
		TeacherEvaluateActivity list = tile(main(), R.id.ll_teacher_evaluate, TeacherEvaluateActivity.class);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_recyclerview);
		waitForRow(rv, R.id.tv_student_name, "李四");
		// The oldest lesson, five days back, is off the first page until loadMore().
		String first = "时间：" + LocalDate.now().minusDays(5) + " 08:00-10:00";
		assertNull(row(rv, 8000, R.id.tv_time, first));
		loadMore(rv);
		waitForRow(rv, R.id.tv_time, first);
		View li = row(rv, 8000, R.id.tv_student_name, "李四");
		assertEquals("课程：科目二", text(li, R.id.tv_subject).getText());
		li.findViewById(R.id.iv_do_evalute).performClick();
		EvaluateDetailActivity e = start(EvaluateDetailActivity.class, waitForStarted(list));
		assertEquals("姓名：李四", text(e, R.id.tv_student_name).getText());
		// Commit checks three things in order: an evaluation button, the learned content, then the
		// comment. Each missing one gets its own toast and the form stays open.
		e.findViewById(R.id.bt_commit).performClick();
		waitForToast("您还没选择本次的课程评价");
		e.findViewById(R.id.bt_2).performClick();
		e.findViewById(R.id.bt_commit).performClick();
		waitForToast("您还没填写本次教学的学习内容");
		text(e, R.id.et_evalute).setText("倒车入库");
		e.findViewById(R.id.bt_commit).performClick();
		waitForToast("您还没填写本次的课程评语");
		text(e, R.id.et_content).setText("进步明显");
		e.findViewById(R.id.bt_commit).performClick();
		waitForToast("评价成功");
		assertTrue(e.isFinishing());
		Server.Booking b = server.store.bookings.stream().filter(x -> x.studentId == 1002 && x.state == 2).findFirst().get();
		// Button bt_2 stores score 2, and the two text fields are saved as the result and the
		// content.
		assertEquals("2|倒车入库|进步明显", b.coachGradeScore + "|" + b.coachGradeResult + "|" + b.coachGradeContent);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_widget);
		// The refresh listener is read from the SwipeRefreshLayout's private mListener field and
		// called directly, as a swipe gesture would.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// After the refresh, score 2 shows its word label, and the row shows the comment with its
		// detail block visible.
		waitFor(() -> "良好".equals(text(row(rv, 8000, R.id.tv_student_name, "李四"), R.id.tv_evaluate_lv).getText().toString()));
		li = row(rv, 8000, R.id.tv_student_name, "李四");
		assertEquals("进步明显", text(li, R.id.tv_course_content).getText());
		assertEquals(View.VISIBLE, li.findViewById(R.id.ll_eva_detail).getVisibility());
	}

	/** The rows the list shows now, without laying it out again. */
	static String shown(RecyclerView rv, int id) {
		// Unlike row(), this does not measure or lay out, so it reports what the list bound after
		// the last change. Rows without the id are skipped, and each text found ends in a
		// semicolon.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView t = text(rv.getChildAt(i), id);
			if (t != null) b.append(t.getText()).append(';');
		}
		return b.toString();
	}

	@Test
	public void evaluationsSayWhenLoadingOrSavingFailsAndARefusedRefreshEmptiesTheList() {
		lesson(1002, LocalDate.now().minusDays(1) + " 08:00:00", 2);
		TeacherEvaluateActivity list = tile(main(), R.id.ll_teacher_evaluate, TeacherEvaluateActivity.class);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_recyclerview);
		waitForRow(rv, R.id.tv_student_name, "李四");
		row(rv, 8000, R.id.tv_student_name, "李四").findViewById(R.id.iv_do_evalute).performClick();
		EvaluateDetailActivity e = start(EvaluateDetailActivity.class, waitForStarted(list));
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(list.findViewById(R.id.swipe_refresh_widget), "mListener");

		// Clearing the server's sessions makes the refresh be refused with the log-in toast. After
		// 100 ms of looper time the list holds no rows.
		server.store.sessions.clear();
		refresh.onRefresh();
		waitForToast("请先登录");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("", shown(rv, R.id.tv_student_name));

		// With the server stopped, the refresh fails without leaving a dialog, and saving a full
		// evaluation fails, so the form does not finish.
		server.stop();
		refresh.onRefresh();
		waitForToast("网络错误，加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		e.findViewById(R.id.bt_1).performClick();
		text(e, R.id.et_evalute).setText("倒车入库");
		text(e, R.id.et_content).setText("进步明显");
		e.findViewById(R.id.bt_commit).performClick();
		waitForToast("网络错误，评价失败！");
		assertFalse(e.isFinishing());
	}
}
