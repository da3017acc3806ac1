/*
 * Shows today's teaching plan as a list of course entries, with a header link to the full
 * timetable. onCreate builds the views before getData, so the list exists when setData attaches an
 * adapter. Depending on the network state, getData either reads the cached response or fetches
 * today's courses from the server. A successful fetch with flg "1" is stored in the cache and then
 * displayed through the same setData path.
 */
package com.welvivik.yy.coach.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.TeacherPlanAdapter;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeachingPlanActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_Button;
	private ImageView ib_back;
	private TextView right_text;
	private TextView tv_title;
	private RefreshRecyclerView rv_teacher_plan;
	private TeacherPlanAdapter adapter;
	/**
	 * Holds each course of dayCourseList as its JSON string; setData appends to it, and the
	 * adapter is built over this list.
	 */
	private List<String> datalist = new ArrayList<String>();
	private String courseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_plan);
		initView();
		getData();
		setListener();
	}

	private void getData() {
		// A state of 0 goes straight to the cache; any other value fetches first.
		if (NetConnectUTil.getNetworkState(this) == 0) {
			setData();
		} else {
			getTodayCourse();
		}
	}

	/**
	 * 从本地缓存读取今日课程并显示
	 */
	private void setData() {
		// The key and file name must match those written in getTodayCourse.
		SharedPreferences sp = getSharedPreferences("TODAY_COURSE_INFO",MODE_PRIVATE);
		courseInfo = sp.getString("info", "");
		if (!"".equals(courseInfo)) {
			JSONObject resultObj;
			try {
				resultObj = new JSONObject(courseInfo);
			
				// Unlike the server path, getString throws when flg or msg is missing; the catch
				// below then logs the error and nothing is shown.
				if("1".equals(resultObj.getString("flg"))){
					JSONArray resultArray = resultObj.getJSONArray("dayCourseList");
					for(int i = 0; i< resultArray.length(); i++){
						// An array of three course objects yields three strings, one row each for
						// TeacherPlanAdapter.
						datalist.add(resultArray.getJSONObject(i).toString());
					}
					adapter = new TeacherPlanAdapter(this, datalist);
					rv_teacher_plan.setAdapter(adapter);
				}else{
					ToastUtils.showToast(this, resultObj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.showToast(this, "请更新数据");
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ll_Button.setOnClickListener(this);
		right_text.setOnClickListener(this);
	}

	private void initView() {
		rv_teacher_plan = (RefreshRecyclerView) findViewById(R.id.rv_teacher_plan);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		rv_teacher_plan.setLayoutManager(linearLayoutManager);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		tv_title = (TextView) findViewById(R.id.tv_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		tv_title.setText("今日教学");
		right_text.setText("更多课程");
		ib_back.setVisibility(View.VISIBLE);
		right_text.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Button:
			this.finish();
			break;

		case R.id.right_text:
			// Opens the four-week timetable, which reads its own cached data.
			Intent intent = new Intent(this, TeacherTimetableActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getTodayCourse() {
		String url = LoginActivity.SERVER_URL + "/app/findAppCoachCurDayCourseList";
		RequestParams params = new RequestParams(url);
		// Allows six seconds (6000 ms) to connect.
		params.setConnectTimeout(6000);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			// A failed request falls back to the cache.
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastUtils.showToast(TeachingPlanActivity.this, "网络错误，加载失败");
				setData();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				JSONObject resultObj;
				try {
					resultObj = new JSONObject(result);
					if ("1".equals(resultObj.optString("flg"))) {
						SharedPreferences sp = getSharedPreferences("TODAY_COURSE_INFO",MODE_PRIVATE);
						// commit writes synchronously, so setData reads the new response straight
						// back from the cache.
						sp.edit().putString("info", result).commit();
						setData();
					} else {
						// A flg other than "1" leaves the old cache untouched and fills no list;
						// only the server's message is shown.
						ToastUtils.showToast(TeachingPlanActivity.this,resultObj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

}
