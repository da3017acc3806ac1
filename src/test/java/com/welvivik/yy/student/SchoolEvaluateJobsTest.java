/*
 * Checks the school-evaluation screen reached from the personal tab: a student with no evaluation
 * rates the school and saves one, and a student who already has one sees it read-only. evaluate
 * opens the screen through PersonalJobsTest.personal and waits for the school details before
 * checking them. The saving test runs under a changed default time zone and restores it afterward.
 */
package com.welvivik.yy.student;

import static org.junit.Assert.*;
import static com.welvivik.yy.student.PersonalJobsTest.personal;

import android.view.View;
import android.widget.RatingBar;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.welvivik.yy.AppTestBase;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.SchoolEvaluateActivity;

import server.Server;

public class SchoolEvaluateJobsTest extends AppTestBase {

	static SchoolEvaluateActivity evaluate(String name) {
		MainActivity main = personal(name).get();
		main.findViewById(R.id.ll_school_evaluate).performClick();
		SchoolEvaluateActivity screen = start(SchoolEvaluateActivity.class, waitForStarted(main));
		// The address being filled in marks the school details as loaded.
		waitFor(() -> text(screen, R.id.school_address).length() > 0);
		assertEquals("通辽安达驾校", text(screen, R.id.school_name).getText().toString());
		assertEquals("通辽市科尔沁区建国路18号", text(screen, R.id.school_address).getText().toString());
		return screen;
	}

	@Test
	public void formSavesStarsAndTextWithTheTwentyFourHourTime() {
		// A zone where it is now afternoon, whose hours a 12-hour clock would write as the morning's.
		TimeZone zone = TimeZone.getDefault();
		// The offset is min(14, 15 − UTC hour), so local time is 15:xx for UTC hours 1 to 23 (UTC
		// 3 gives +12, UTC 20 gives −5) and 14:xx at UTC 0; either way a 12-hour pattern would
		// print 02 or 03 and fail the prefix check.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.min(14, 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()))));
		try {
			evaluateInTheAfternoon();
		} finally {
			// The default zone is JVM-wide, so it is put back even if the test fails.
			TimeZone.setDefault(zone);
		}
	}

	private void evaluateInTheAfternoon() {
		SchoolEvaluateActivity screen = evaluate("zhangsan");
		screen.findViewById(R.id.btn_to_commit).performClick();
		assertEquals("亲，请为驾校打分！", ShadowToast.getTextOfLatestToast());
		// The starless submit must send nothing, so no evaluation from student 1001 is in the
		// store.
		assertTrue(server.store.evaluations.stream().noneMatch(e -> e.studentId == 1001));

		((RatingBar) screen.findViewById(R.id.school_ratbar)).setRating(4);
		assertEquals("满意", text(screen, R.id.tv_evaluate).getText().toString());
		text(screen, R.id.school_content).setText("环境好，教练耐心");
		// Taken just before the submit in the changed zone with a 24-hour pattern; the saved time
		// must begin with this date and hour.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		screen.findViewById(R.id.btn_to_commit).performClick();
		waitForToast("评价成功");
		assertTrue(screen.isFinishing());
		Server.Evaluation e = server.store.evaluations.get(server.store.evaluations.size() - 1);
		assertEquals(1001, e.studentId);
		assertEquals(4, e.evaluationScore);
		assertEquals("环境好，教练耐心", e.evaluationContent);
		// The assertion message is the saved time itself, so a failure shows what was written.
		assertTrue(e.evaluationTime, e.evaluationTime.startsWith(hour));
	}

	@Test
	public void existingEvaluationIsShownReadOnly() {
		SchoolEvaluateActivity screen = evaluate("lisi");
		// The stored comment arrives after the school details, so this waits for it separately.
		waitFor(() -> text(screen, R.id.school_content).length() > 0);
		assertEquals("教练认真负责，场地宽敞。", text(screen, R.id.school_content).getText().toString());
		assertEquals(5f, ((RatingBar) screen.findViewById(R.id.school_ratbar)).getRating(), 0);
		assertEquals(5f, ((RatingBar) screen.findViewById(R.id.fin_rat)).getRating(), 0);
		// The saved rating is shown as an indicator that can't be changed, and the submit button
		// is gone.
		assertTrue(((RatingBar) screen.findViewById(R.id.school_ratbar)).isIndicator());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_to_commit).getVisibility());
	}
}
