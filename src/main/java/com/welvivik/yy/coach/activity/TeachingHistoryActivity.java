/*
 * Lists the coach's past teaching records from a JSON string saved earlier under
 * "HISTORY_TEACHING_INFO", below a header with the coach's photo and name. onCreate parses the
 * "rows" array into datalist before initView builds the RecyclerView adapter from it, so the
 * adapter starts with all rows present. initView also measures the ll_image layout and passes that
 * height to the adapter. The header row finishes the activity.
 */
package com.welvivik.yy.coach.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.TeachingHistoryAdapter;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.LYJApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachingHistoryActivity extends Activity implements OnClickListener {
	private List<JSONObject> datalist = new ArrayList<JSONObject>();
	private RecyclerView rv_his;
	private TeachingHistoryAdapter adapter;
	private String historyInfo;
	private int height;
	private ImageView ib_back, iv_coach_image;
	private LinearLayout ll_Button;
	private RelativeLayout ll_image;
	private TextView tv_coach_name, tv_tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_history);
		getData();
		initView();
		initListener();

	}

	/**
	 * @Description:读取SharedPreferences中保存的历史教学数据
	 **/
	private void getData() {
		SharedPreferences sp = getSharedPreferences("HISTORY_TEACHING_INFO", MODE_PRIVATE);
		historyInfo = sp.getString("info", "");
		// An empty string means nothing was saved, so the hint is shown and the list stays empty.
		if ("".equals(historyInfo)) {
			ToastUtils.showToast(TeachingHistoryActivity.this, "请更新数据");
		} else {
			try {
				JSONObject jsonObj = new JSONObject(historyInfo);
				// getJSONArray throws if "rows" is missing. Rows added before a later parse
				// failure stay in the list.
				JSONArray arr = jsonObj.getJSONArray("rows");
				for (int j = 0; j < arr.length(); j++) {
					datalist.add(arr.getJSONObject(j));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @Description:实现点击返回按钮
	 **/
	private void initListener() {
		ll_Button.setOnClickListener(this);
	}

	/**
	 * @Description:实现item的标题文字和背景图片自适应
	 **/
	@SuppressWarnings("deprecation")
	private void initView() {
		ll_image = (RelativeLayout) findViewById(R.id.ll_image);
		// 先获取系统的宽，高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 设置ll_image先量一下自己的高度 ，再给他的高度赋值。也就是一个iten的高度。
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ll_image.measure(w, h);
		// The measured height is passed to the adapter as the item height.
		height = ll_image.getMeasuredHeight();

		ib_back = (ImageView) findViewById(R.id.ib_back);
		iv_coach_image = (ImageView) findViewById(R.id.iv_coach_image);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
		// The same "LoginInfo" preferences also supply the profile screen, so the photo URL is
		// built the same way: server root, slash, stored path.
		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		BaseActivity.imageLoader.displayImage(
				LoginActivity.SERVER_URL + "/" + sp.getString("coachPhoto", ""), iv_coach_image,
				LYJApplication.options);
		tv_coach_name.setText(sp.getString("coachName", ""));

		rv_his = (RecyclerView) findViewById(R.id.rv_teacher_history);
		rv_his.setLayoutManager(new LinearLayoutManager(this));
		// The adapter receives datalist itself, already filled by getData.
		adapter = new TeachingHistoryAdapter(TeachingHistoryActivity.this, datalist, height);
		rv_his.setAdapter(adapter);
		ib_back.setVisibility(View.VISIBLE);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_tittle.setText("历史教学");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header row uses this listener, so this is the case that fires.
		case R.id.ll_Button:
			this.finish();
			break;

		default:
			break;
		}
	}

}
