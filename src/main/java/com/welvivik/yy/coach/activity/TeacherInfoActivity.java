/*
 * Shows the logged-in coach's profile from values saved earlier in the "LoginInfo" preferences.
 * onCreate binds the views first, then fills them from the stored strings and loads the photo
 * through the shared image loader. Last, it wires the header row as a back control that finishes
 * the activity. Only the photo comes from the network; every text is whatever was saved under its
 * key.
 */
package com.welvivik.yy.coach.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.common.LYJApplication;

public class TeacherInfoActivity extends Activity implements OnClickListener{
	private TextView tv_coach_name,tv_coach_id,tv_coach_old,tv_coach_birth,tv_coach_idcard,tv_subject,
    				 tv_coach_car,tv_coach_school,tv_class_sum,tv_student_sum,tv_tittle;
	private ImageView iv_coach_img,ib_back;
	private LinearLayout ll_Button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_info);
		// initView must run first, because setData and initListener use view fields that stay null
		// until it assigns them.
		initView();
		setData();
		initListener();
	}
	
	private void setData(){
		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);  
		// The photo URL is the server root, a slash and the stored relative path, so a missing key
		// leaves only the root and the slash.
		BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL+"/"+sp.getString("coachPhoto", ""),
				iv_coach_img,LYJApplication.options);
		// The first five values get a leading space. A missing key shows as blank text rather than
		// failing.
		tv_coach_name.setText(" "+sp.getString("coachName", ""));
		tv_coach_id.setText(" "+sp.getString("coachNo", ""));
		tv_coach_old.setText(" "+sp.getString("teachAge", ""));
		tv_coach_birth.setText(" "+sp.getString("coachBirthday", ""));
		tv_coach_idcard.setText(" "+sp.getString("idCard", ""));
		tv_subject.setText(sp.getString("subjectLimit", ""));
		tv_coach_car.setText(sp.getString("approveTeachCars", ""));
		tv_coach_school.setText(sp.getString("schoolName", ""));
		tv_class_sum.setText(sp.getString("weekScheduleHoursCount", ""));
		tv_student_sum.setText(sp.getString("weekBookStudentCount", ""));
	}
	private void initListener(){
		ll_Button.setOnClickListener(this);
	}
	private void initView(){
		iv_coach_img = (ImageView)findViewById(R.id.iv_coach_img);
		tv_coach_name= (TextView) findViewById(R.id.tv_coach_name);
		tv_coach_id  = (TextView) findViewById(R.id.tv_coach_id);
		tv_coach_old = (TextView) findViewById(R.id.tv_coach_old);
		tv_coach_birth = (TextView) findViewById(R.id.tv_coach_birth);
		tv_coach_idcard = (TextView) findViewById(R.id.tv_coach_idcard);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_coach_car = (TextView) findViewById(R.id.tv_coach_car);
		tv_coach_school = (TextView) findViewById(R.id.tv_coach_school);
		tv_class_sum = (TextView) findViewById(R.id.tv_class_sum);
		tv_student_sum = (TextView) findViewById(R.id.tv_student_sum);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		// The back icon is only made visible here; taps are taken by the ll_Button row, not by the
		// icon itself.
		ib_back.setVisibility(View.VISIBLE);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_tittle.setText("个人信息");
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header row is registered with this listener, so this is the case that fires.
		case R.id.ll_Button:
			this.finish();
			break;

		default:
			break;
		}
	}
	
}
