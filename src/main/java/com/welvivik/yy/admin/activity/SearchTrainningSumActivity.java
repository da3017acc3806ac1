/*
 * Shows one student's hour totals for four subjects and opens the per-type detail screen. onCreate
 * binds the views and then requests a summary for the studentId from the launching Intent. setData
 * parses the reply, fills the header and per-subject TextViews, and keeps the student fields that
 * sendIntent later passes on. Four public handlers each call sendIntent with a different code. If
 * one is tapped before the reply arrives, the empty defaults are sent instead.
 */
package com.welvivik.yy.admin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchTrainningSumActivity extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private LinearLayout ll_Button;
	private TextView tv_title;
	
	/**
	 * 头部信息
	 */
	private CircleImageView iv_student_image;
	private TextView tv_student_name;
	private TextView tv_student_no;
	
	/**
	 * 详情id
	 */
	private TextView tv_sub1TotalHours;
	private TextView tv_sub1UsedNetedu;
	private TextView tv_sub1SurplusHours;
	
	private TextView tv_sub2TotalHours;
	private TextView tv_sub2UsedImitate;
	private TextView tv_sub2SurplusHours;
	private TextView tv_sub2UsedDistence;
	private TextView tv_sub2SurplusDistence;
	
	private TextView tv_sub3TotalHours;
	private TextView tv_sub3UsedImitate;
	private TextView tv_sub3SurplusHours;
	private TextView tv_sub3UsedDistence;
	private TextView tv_sub3SurplusDistence;
	
	private TextView tv_sub4TotalHours;
	private TextView tv_sub4UsedNetedu;
	private TextView tv_sub4SurplusHours;
	
	/**
	 * 传给明细页的学员信息
	 */
	private String studentId="";
	private String imageUrl="";
	private String name="";
	private String studentNo="";
	private String card="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initView();
		getHttp();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.ib_back);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		tv_title = (TextView) findViewById(R.id.tv_tittle);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("学时信息");
		iv_back.setVisibility(View.VISIBLE);
		ll_Button.setOnClickListener(this);
		
		/**
		 * 基本信息
		 */
		iv_student_image = (CircleImageView) findViewById(R.id.iv_student_image);
		tv_student_name = (TextView) findViewById(R.id.tv_student_name);
		tv_student_no = (TextView) findViewById(R.id.tv_student_no);
		
		/**
		 * 各科目累计学时
		 */
		tv_sub1TotalHours = (TextView) findViewById(R.id.tv_sub1TotalHours);
		tv_sub2TotalHours = (TextView) findViewById(R.id.tv_sub2TotalHours);
		tv_sub3TotalHours = (TextView) findViewById(R.id.tv_sub3TotalHours);
		tv_sub4TotalHours = (TextView) findViewById(R.id.tv_sub4TotalHours);
		
		/**
		 * 已完成与剩余
		 */
		tv_sub1UsedNetedu = (TextView) findViewById(R.id.tv_sub1UsedNetedu);
		tv_sub1SurplusHours = (TextView) findViewById(R.id.tv_sub1SurplusHours);
		tv_sub4UsedNetedu = (TextView) findViewById(R.id.tv_sub4UsedNetedu);
		tv_sub4SurplusHours = (TextView) findViewById(R.id.tv_sub4SurplusHours);
		
		tv_sub2UsedImitate = (TextView) findViewById(R.id.tv_sub2UsedImitate);
		tv_sub3UsedImitate = (TextView) findViewById(R.id.tv_sub3UsedImitate);
		tv_sub2SurplusHours = (TextView) findViewById(R.id.tv_sub2SurplusHours);
		tv_sub3SurplusHours = (TextView) findViewById(R.id.tv_sub3SurplusHours);
		
		tv_sub3UsedDistence = (TextView) findViewById(R.id.tv_sub3UsedDistence);
		tv_sub2UsedDistence = (TextView) findViewById(R.id.tv_sub2UsedDistence);
		tv_sub2SurplusDistence = (TextView) findViewById(R.id.tv_sub2SurplusDistence);
		tv_sub3SurplusDistence = (TextView) findViewById(R.id.tv_sub3SurplusDistence);
	}
	
	/**
	 * 获取学员学时汇总
	 */
	
	private void getHttp(){
		RequestParams params=new RequestParams(LoginActivity.SERVER_URL+"/app/appStudentTrainningSummary");
		// Only studentId goes to the server; no other Intent extra is read by this screen.
		params.addBodyParameter("studentId", getIntent().getExtras().getString("studentId"));
		
		x.http().get(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				// A null reply, an error or a cancel leaves the screen as laid out, since the
				// other callbacks are empty.
				if(result!=null){
					setData(result);
				}
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
	
	
	private void setData(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			// These fields are stored before any view is filled, so they keep their values even if
			// a later getString throws.
			studentId=resultObj.optString("studentId");
			// The photo path is joined to the server address with a slash; for a photo of
			// "img/a.jpg" the URL becomes SERVER_URL + "/img/a.jpg". The same string later goes to
			// the detail screen.
			imageUrl=LoginActivity.SERVER_URL+"/"+resultObj.optString("photo");
			name=resultObj.optString("studentName");
			studentNo=resultObj.optString("studentNo");
			card=resultObj.optString("certificateNo");
			
			/**
			 * 基本信息赋值
			 */
			tv_student_name.setText(resultObj.optString("studentName"));
			BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL+"/"+
					                resultObj.optString("photo"),iv_student_image , LYJApplication.options);
			tv_student_no.setText(resultObj.optString("studentNo"));

			/**
			 * 详情赋值
			 */
			tv_sub1TotalHours.setText(resultObj.getString("sub1UsedHours")+"");
			tv_sub2TotalHours.setText(resultObj.getString("sub2UsedHours")+"");
			tv_sub3TotalHours.setText(resultObj.getString("sub3UsedHours")+"");
			tv_sub4TotalHours.setText(resultObj.getString("sub4UsedHours")+"");
			
			tv_sub1UsedNetedu.setText(resultObj.getString("sub1UsedNetedu")+"");
			tv_sub1SurplusHours.setText(resultObj.getString("sub1SurplusHours")+"");
			tv_sub4UsedNetedu.setText(resultObj.getString("sub4UsedNetedu")+"");
			tv_sub4SurplusHours.setText(resultObj.getString("sub4SurplusHours")+"");
			
			tv_sub2UsedImitate.setText(resultObj.getString("sub2UsedImitate")+"");
			tv_sub3UsedImitate.setText(resultObj.getString("sub3UsedImitate")+"");
			tv_sub2SurplusHours.setText(resultObj.getString("sub2SurplusHours")+"");
			tv_sub3SurplusHours.setText(resultObj.getString("sub3SurplusHours")+"");
			
			tv_sub3UsedDistence.setText(resultObj.getString("sub3UsedDistence")+"");
			tv_sub2UsedDistence.setText(resultObj.getString("sub2UsedDistence")+"");
			tv_sub2SurplusDistence.setText(resultObj.getString("sub2SurplusDistence")+"");
			tv_sub3SurplusDistence.setText(resultObj.getString("sub3SurplusDistence")+"");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_Button:
			// Unlike the search screen, back here only closes the activity and sends no logout.
			finish();
			break;
		default:
			break;
		}
	}
	
	//上车学习

	public void carCourse(View v){
		sendIntent("0");
	}
	//模拟器训练
	public void imitateCourse(View v){
		sendIntent("1");
	}
	//理论学习
	public void theoreticsCourse(View v){
		sendIntent("2");
	}
	//网络教育
	public void neteduCourse(View v){
		sendIntent("3");
	}
	
	/**
	 * Copies the stored student fields and the chosen code into the Intent under the keys
	 * SearchTrainningDetailActivity reads. The code travels as the isImitate extra, which the
	 * detail screen forwards to the server.
	 */
	private void sendIntent(String isImitate){
		
		Intent intent=new Intent(SearchTrainningSumActivity.this, SearchTrainningDetailActivity.class);
		intent.putExtra("studentId", studentId);
		intent.putExtra("isImitate", isImitate);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("name", name);
		intent.putExtra("studentNo", studentNo);
		intent.putExtra("card", card);
		startActivity(intent);
	}
	
}
