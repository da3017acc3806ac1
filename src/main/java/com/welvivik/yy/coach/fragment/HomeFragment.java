/*
 * Coach home screen. It shows profile data from the LoginInfo preferences, a notice count badge
 * and the start time of today's next class, and it opens five other screens from menu rows.
 * onCreateView binds views, then renders from cached course data when offline, or, when online,
 * runs updateData and fetches the notice count. updateData compares today's date with the stored
 * one: on a new day it clears per-course button state, starts DownLoadData and refetches today's
 * courses, whose callback renders through setData; otherwise it renders from the cache. setData
 * reads and rewrites the fields courseTimeStart, courseTimeEnd, courseIndex and classStatic on
 * every call.
 */
package com.welvivik.yy.coach.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.home.StudentTrainingActivity;
import com.welvivik.yy.coach.activity.home.TeacherEvaluateActivity;
import com.welvivik.yy.coach.activity.home.TeacherNoticeActivity;
import com.welvivik.yy.coach.activity.home.TeacherTimetableActivity;
import com.welvivik.yy.coach.activity.home.TeachingPlanActivity;
import com.welvivik.yy.coach.data.DownLoadData;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.common.LYJApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("SimpleDateFormat")
public class HomeFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView iv_teacher_img;
	private LinearLayout ll_teaching_plan, ll_training_student, ll_my_timetable, ll_teacher_evaluate, ll_notice;
	private TextView tv_techer_name, tv_subject_limit, tv_next_class, tv_class_sum;
	/**
	 * The notice count badge of this instance's view.
	 */
	private TextView tv_notice_num;
	private SharedPreferences spLogin;
	String courseInfo;
	/**
	 * Parses the server's full timestamps. The current time is formatted and reparsed with it, so
	 * all three compared dates have second precision.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 1000 is a sentinel meaning no running or upcoming course was found; setData resets it before
	 * each scan.
	 */
	private int courseIndex = 1000;
	private List<String> courseTimeStart = new ArrayList<>();
	private List<String> courseTimeEnd = new ArrayList<>();
	/**
	 * 1 means the current time is inside the course at courseIndex; 0 means that course has not
	 * started. It only matters while courseIndex is not 1000.
	 */
	private int classStatic;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher, container, false);
		initView();
		// With no network the screen relies on whatever today-course data is already cached.
		if (NetConnectUTil.getNetworkState(getActivity()) == 0) {
			try {
				setData();//设置显示数据
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			updateData();//更新数据
			getNotice();
		}
		setListener();
		return view;
	}
	/**
	 * When no date is stored yet, today's date is saved at once, so the comparison below matches
	 * and a first run renders from the cache without downloading. A download only happens once the
	 * stored date differs from today.
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateData() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences updateSp = getContext().getSharedPreferences("updateData", Context.MODE_PRIVATE);
		String info = updateSp.getString("date", "");
		//SharedPreferences 存储数据的 第一次安装应用 设置的时间
		if ("".equals(info))
			updateSp.edit().putString("date", sdf.format(new Date())).commit();
		//判断 当前时间与SharedPreferences 中 的时间是否相等
		//不等于下载数据
		if (!sdf.format(new Date()).equals(updateSp.getString("date", ""))) {
			// The date is saved right after the asynchronous download starts, so a download that
			// later fails still counts as today's update.
			DownLoadData dataUpdate = new DownLoadData(getContext());
			//清楚上次的数据缓存
			SharedPreferences sp1 = getActivity().getSharedPreferences("BUTTON_static", Context.MODE_PRIVATE);
			// Blanks keys "0" through "99", StartCount, EndCount and nowCourseIndex in
			// BUTTON_static, so button state from an earlier day is not reused. Each put is
			// committed separately.
			for (int i = 0; i < 100; i++) {
				sp1.edit().putString(i + "", "").commit();
				sp1.edit().putString("StartCount", "").commit();
				sp1.edit().putString("EndCount", "").commit();
			}
			sp1.edit().putString("nowCourseIndex", "").commit();
			//下载数据
			dataUpdate.getData();
			//再一次设置当前时间
			updateSp.edit().putString("date", sdf.format(new Date())).commit();
			// DownLoadData also caches today's courses but does not refresh this view; this fetch
			// calls setData when it succeeds.
			getTodayCourse();
		} else {//等于直接设置数据
			try {
				setData();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows the badge only when flg is "1" and the total is not zero. For example, schoolTotal "2"
	 * and systemTotal "3" show "5".
	 */
	private void getNotice() {
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/app/findEduNoticeListByCoach");
		params.addBodyParameter("noticeType", "");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					String flg = jobj.getString("flg");
					if ("1".equals(flg)) {
						int schoolTotal = Integer.parseInt(jobj.getString("schoolTotal"));
						int systemTotal = Integer.parseInt(jobj.getString("systemTotal"));
						int sum = schoolTotal + systemTotal;
						// A zero total leaves the badge text as it was.
						if (sum != 0) {
							tv_notice_num.setVisibility(View.VISIBLE);
							tv_notice_num.setText(sum + "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_teaching_plan:
			startActivity(new Intent(getActivity(), TeachingPlanActivity.class));
			break;
		case R.id.ll_training_student:
			startActivity(new Intent(getActivity(), StudentTrainingActivity.class));
			break;
		case R.id.ll_teacher_evaluate:
			startActivity(new Intent(getActivity(), TeacherEvaluateActivity.class));
			break;
		case R.id.ll_my_timetable:
			startActivity(new Intent(getActivity(), TeacherTimetableActivity.class));
			break;
		case R.id.ll_notice:
			startActivity(new Intent(getActivity(), TeacherNoticeActivity.class));
			// Opening the notice screen empties the badge text but leaves the badge visible.
			tv_notice_num.setText("");
			break;
		}
	}
	private void initView() {
		iv_teacher_img = (ImageView) view.findViewById(R.id.iv_teacher_img);
		tv_techer_name = (TextView) view.findViewById(R.id.tv_techer_name);
		tv_subject_limit = (TextView) view.findViewById(R.id.tv_subject_limit);
		tv_next_class = (TextView) view.findViewById(R.id.tv_next_class);
		tv_class_sum = (TextView) view.findViewById(R.id.tv_class_sum);
		ll_teaching_plan = (LinearLayout) view.findViewById(R.id.ll_teaching_plan);
		ll_training_student = (LinearLayout) view.findViewById(R.id.ll_training_student);
		ll_teacher_evaluate = (LinearLayout) view.findViewById(R.id.ll_teacher_evaluate);
		ll_my_timetable = (LinearLayout) view.findViewById(R.id.ll_my_timetable);
		ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
		tv_notice_num = (TextView) view.findViewById(R.id.tv_notice_num);
		tv_notice_num.setVisibility(View.VISIBLE);

		spLogin = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		// The photo URL is SERVER_URL, a slash and the stored coachPhoto path; with nothing
		// stored, only the server root and slash remain.
		BaseActivity.imageLoader.displayImage(
				LoginActivity.SERVER_URL + "/" + spLogin.getString("coachPhoto", ""), iv_teacher_img, LYJApplication.options);
		tv_techer_name.setText(spLogin.getString("coachName", ""));
		tv_subject_limit.setText("教学范围：" + spLogin.getString("subjectLimit", ""));
		tv_class_sum.setText(spLogin.getString("weekScheduleHoursCount", ""));
	}
	/**
	 * Scans the cached courses in list order. The first course whose window contains now sets
	 * classStatic 1; otherwise the first course that has not started sets classStatic 0.
	 * Comparisons are strict: if now is exactly 09:00:00 and a course runs 09:00:00 to 09:45:00,
	 * that course matches neither case and the scan moves on.
	 */
	private void setData() throws ParseException, JSONException {
		SharedPreferences sp_course = getActivity().getSharedPreferences("TODAY_COURSE_INFO", Context.MODE_PRIVATE);
		courseInfo = sp_course.getString("info", "");
		Date date = new Date(System.currentTimeMillis());
		String nowTime = sdf.format(date);
		if (!"".equals(courseInfo)) {
			JSONArray dayCourseArr = new JSONObject(courseInfo).getJSONArray("dayCourseList");
			// A run on the same instance, e.g. when its view is recreated, starts from empty lists
			// and no course found.
			courseTimeStart.clear();
			courseTimeEnd.clear();
			courseIndex = 1000;
			// 拿到当前课程的所有开始、结束时间
			for (int i = 0; i < dayCourseArr.length(); i++) {
				courseTimeStart.add(dayCourseArr.getJSONObject(i).getString("startTime"));
				courseTimeEnd.add(dayCourseArr.getJSONObject(i).getString("endTime"));
			}
			// Both lists grow in the same loop, so this check holds whenever that loop completes.
			if (courseTimeStart.size() == courseTimeEnd.size()) {
				for (int i = 0; i < courseTimeStart.size(); i++) {
					String startTime = courseTimeStart.get(i);
					String endTime = courseTimeEnd.get(i);
					Date beforeDate = sdf.parse(startTime);
					Date nowDate = sdf.parse(nowTime);
					Date afterDate = sdf.parse(endTime);
					if (nowDate.before(afterDate) && nowDate.after(beforeDate)) { //处于上课时间   classStatic为1
						courseIndex = i;
						classStatic = 1;
						break;
					} else if (nowDate.before(beforeDate)) {//未到某节课时间   classStatic为0
						courseIndex = i;
						classStatic = 0;
						break;
					}
				}
			}

			// Minute-precision format; parse ignores the trailing seconds. Reformatting and taking
			// the part after the space turns a clock time of 14:30:00 into "14:30".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (courseIndex == 1000) {
				tv_next_class.setText("");
			} else if (courseIndex == courseTimeStart.size() - 1 && classStatic == 1) {
				tv_next_class.setText("");
			} else {
				if (classStatic == 0) {//未开始上课
					String info = sdf.format(sdf.parse(courseTimeStart.get(courseIndex)));
					String[] info1 = info.split(" ");
					tv_next_class.setText(info1[1]);
				} else {//上课时间，显示下一节课的开始时间
					// During a class the next class's start is shown; index plus one exists
					// because the last-course case was handled above.
					String info = sdf.format(sdf.parse(courseTimeStart.get(courseIndex + 1)));
					String[] info1 = info.split(" ");
					tv_next_class.setText(info1[1]);
				}
			}
		} else {
			// No cached day list, so the user is asked to update instead of seeing a time.
			Toast.makeText(getActivity(), "请去更新数据", Toast.LENGTH_SHORT).show();
		}
	}
	private void setListener() {
		ll_teaching_plan.setOnClickListener(this);
		ll_training_student.setOnClickListener(this);
		ll_teacher_evaluate.setOnClickListener(this);
		ll_my_timetable.setOnClickListener(this);
		ll_notice.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Stores the response in the same preference key that DownLoadData uses, then renders it
	 * through setData. getActivity is called inside the callback, after the request returns.
	 */
	private void getTodayCourse() {
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/app/findAppCoachCurDayCourseList");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				SharedPreferences sp = getActivity().getSharedPreferences("TODAY_COURSE_INFO", Context.MODE_PRIVATE);
				sp.edit().putString("info", result).commit();
				try {
					setData();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
