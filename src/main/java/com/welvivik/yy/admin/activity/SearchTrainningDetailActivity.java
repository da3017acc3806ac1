/*
 * Shows one student's header and a list of training-hour records for one chosen type. It reads
 * studentId, isImitate, imageUrl, name, studentNo and card from the launching Intent, which
 * SearchTrainningSumActivity.sendIntent fills. onCreate binds the views and the adapter first,
 * then fills the header, then requests the records. That order holds because setData and the reply
 * write into the views and the list that initView prepared. Records arrive as a rows array and are
 * copied into the list the adapter was given.
 */
package com.welvivik.yy.admin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.admin.adapter.TrainningCourseAdapter;
import com.welvivik.yy.admin.entity.TrainingCourse;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchTrainningDetailActivity extends Activity implements View.OnClickListener{
	private CircleImageView imageView;
	private TextView tv_student_name,tv_studentNo,tv_studentCard;
	private TextView tv_tittle;
	private ImageView iv_back;
	private LinearLayout ll_Button;
	private ListView listView;
	/**
	 * Cleared at the start of each successful reply and then refilled; the adapter reflects it
	 * after notifyDataSetChanged.
	 */
	private List<TrainingCourse> list=new ArrayList<TrainingCourse>();
	private TrainningCourseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail);
		initView();
		setData();
		// Started last, so the adapter is already attached when rows come back.
		getHttpCourseDetail();
	}
	
	private void initView() {
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		iv_back = (ImageView) findViewById(R.id.ib_back);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		iv_back.setVisibility(View.VISIBLE);
		tv_tittle.setVisibility(View.VISIBLE);
		tv_tittle.setText("学时明细");
		ll_Button.setOnClickListener(this);
		
		/**
		 * 基本信息控件
		 */
		imageView = (CircleImageView) findViewById(R.id.iv_student_image);
		tv_student_name = (TextView) findViewById(R.id.tv_student_name);
		tv_studentNo = (TextView) findViewById(R.id.tv_studentNo);
		tv_studentCard = (TextView) findViewById(R.id.tv_studentCard);
		listView = (ListView) findViewById(R.id.lv_course);
		
		/**
		 * 适配器
		 */
		adapter = new TrainningCourseAdapter(SearchTrainningDetailActivity.this, list);
		listView.setAdapter(adapter);
	}

	private void setData() {
		// The image URL arrives complete, already joined from the server address and photo path by
		// the summary screen.
		BaseActivity.imageLoader.displayImage(getIntent().getExtras().getString("imageUrl"),
				imageView, LYJApplication.options);
		tv_student_name.setText(getIntent().getExtras().getString("name"));
		tv_studentNo.setText(getIntent().getExtras().getString("studentNo"));
		tv_studentCard.setText(getIntent().getExtras().getString("card"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Button:
			/**
			 * 返回按钮点击
			 */
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取课程明细
	 */
	private void getHttpCourseDetail(){
		RequestParams params=new RequestParams(LoginActivity.SERVER_URL+"/app/appFindTrainningHourList");
		// Both values come straight from the Intent. isImitate is one of the codes "0" to "3",
		// chosen by the button tapped on the summary screen.
		params.addBodyParameter("studentId", getIntent().getExtras().getString("studentId"));
		params.addBodyParameter("isImitate", getIntent().getExtras().getString("isImitate"));
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}

			// Errors and cancels are ignored, so on the first load a failed request leaves the
			// list empty with no message.
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				list.clear();
				try {
					
					if(result!=null){
						JSONObject resultObj=new JSONObject(result);
						// total, not the array length, decides the branch; optInt gives 0 when
						// total is absent, which leads to the no-data toast.
						if(resultObj.optInt("total")!=0){
							JSONArray rows=resultObj.optJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								TrainingCourse course = new TrainingCourse(rows.getJSONObject(i).optString("hoursType"), 
										                  rows.getJSONObject(i).optString("studyHours"),
										                  rows.getJSONObject(i).optString("startDate"), 
										                  rows.getJSONObject(i).optString("endDate"));
								list.add(course);
							}
							adapter.notifyDataSetChanged();
						}else {
							ToastUtils.showToast(SearchTrainningDetailActivity.this,"抱歉暂时无该学员的学时信息");
						}
					
						
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, with no message to the user.
					e.printStackTrace();
				}
				
			}
		});
	}
}
