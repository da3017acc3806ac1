/*
 * Shows a driving school's details and lets a student rate it once. On creation the views are
 * looked up. Then the student id, school id and school name are read from the "info" preferences,
 * and a GET asks the server for this student's existing evaluation. If the reply has flg 1 and an
 * empty schoolEvaluation, goEvaluate arms the rating bar and submit button. Otherwise the form is
 * made read-only and filled with the stored score, text and average. Submitting sends a second GET
 * built from the ids findEvalute read, and closes the screen when the server answers flg 1.
 */
package com.welvivik.yy.student.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 驾校评价
 */
public class SchoolEvaluateActivity extends Activity {

	private CommonActionBarLayout mBarLayout;
	private ImageView school_photo;
	private TextView school_name;
	private TextView school_address;
	private RatingBar school_ratbar;
	private RatingBar school_grade;
	private Button btn_to_commit;
	private EditText school_content;
	/**
	 * Filled from preferences in findEvalute, defaulting to an empty string when the key is
	 * missing, and reused later by the submit request.
	 */
	private String studentId;
	private String schoolId;
	private String schoolName;
	private TextView tv_evaluate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_evaluate);
		// initView must run first, because findEvalute and its callback write into the views it
		// looks up.
		initView();
		findEvalute();
	}

	private void findEvalute() {
		final SharedPreferences spStudent = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// Missing keys yield empty strings, so the request still goes out, just with an empty
		// studentId.
		studentId = spStudent.getString("studentId", "");
		schoolId = spStudent.getString("schoolId", "");
		schoolName = spStudent.getString("schoolName", "");
		school_name.setText(schoolName);
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ UrlConstant.FIND_SCHOOL_EVALUATE_URL);
		params.addBodyParameter("studentId", studentId);
		// 获取驾校评分
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// Only a toast is shown; goEvaluate is never reached, so the submit button has no
				// click handler.
				ToastUtils.showToast(SchoolEvaluateActivity.this, "网络错误，请稍后重试");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					// optString returns an empty string for a missing key, and that empty case is
					// what sends the student to goEvaluate; when present, the field is an array
					// whose first entry holds the score and content.
					String schoolEvaluation = resultObj
							.optString("schoolEvaluation");
					// Photo and address are only filled in when flg is 1.
					if (resultObj.getInt("flg") == 1) {
						// 如果驾校图片存在，绑定图片
						if (resultObj.optJSONObject("schoolInfo").optString(
								"schoolImportphoto") != null
								&& !resultObj
										.optJSONObject("schoolInfo")
										.optString("schoolImportphoto")
										.equals("null")) {
							// The image URL is the server base, then "/", then the relative path
							// taken from schoolInfo.
							x.image()
									.bind(school_photo,
											LoginActivity.SERVER_URL
													+ "/"
													+ resultObj
															.optJSONObject(
																	"schoolInfo")
															.optString(
																	"schoolImportphoto"));
						}
						school_address.setText(resultObj.optJSONObject(
								"schoolInfo").optString("address"));
					}
					// 如果驾校评价为空，则进入评价页面
					if (schoolEvaluation != null && TextUtils.isEmpty(schoolEvaluation) && resultObj.getInt("flg") == 1) {
						// Only this branch attaches the rating listener and the submit handler.
						goEvaluate();
					} else { // 如果驾校评价不为空，不进入评价页面，并回显评分给驾校评分和评分等级
						// Read-only mode hides submit, locks the bar as an indicator and makes the
						// text field unfocusable, so the stored review cannot be edited.
						btn_to_commit.setVisibility(View.GONE);
						school_ratbar.setIsIndicator(true);
						// The score is a string in the first array entry, parsed to a float, so
						// "4" shows as 4.0 stars.
						school_ratbar.setRating(Float.parseFloat(resultObj.getJSONArray("schoolEvaluation").getJSONObject(0).getString("evaluationScore")));// 驾校评分赋值
						// average fills the second bar with the school-wide grade.
						school_grade.setRating(Float.parseFloat(resultObj
								.getString("average"))); // 驾校评分等级赋值
						school_content.setFocusable(false);
						school_content.setText(resultObj.getJSONArray("schoolEvaluation").getJSONObject(0).getString("evaluationContent"));
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and views already set before the failure
					// keep their values.
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		school_photo = (ImageView) findViewById(R.id.school_photo);
		school_name = (TextView) findViewById(R.id.school_name);
		school_address = (TextView) findViewById(R.id.school_address);
		school_grade = (RatingBar) findViewById(R.id.fin_rat);
		school_ratbar = (RatingBar) findViewById(R.id.school_ratbar);
		tv_evaluate = (TextView)findViewById(R.id.tv_evaluate);
		school_content = (EditText) findViewById(R.id.school_content);
		btn_to_commit = (Button) findViewById(R.id.btn_to_commit);
		// Tapping the action bar's left area just closes the activity.
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("驾校评价");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	private void goEvaluate() {
		//设置RatingBar的监听事件，监听我们的评分，1-》失望 2-》不满 3-》一般 4-》满意  5-》惊喜
		school_ratbar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				// Reads the bar itself rather than the callback argument and truncates, so 3.5
				// stars gives 3 and the label 一般. A rating below 1 clears the label.
				int rating = (int) school_ratbar.getRating();
				if(rating==1){
					tv_evaluate.setText("失望");
				}else if(rating==2){
					tv_evaluate.setText("不满");
				}else if(rating==3){
					tv_evaluate.setText("一般");
				}else if(rating==4){
					tv_evaluate.setText("满意");
				}else if(rating==5){
					tv_evaluate.setText("惊喜");
				}else{
					tv_evaluate.setText("");
				}
			}
		});
		// Built once per goEvaluate call and reused by every submit; it formats the current time
		// in the device's default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		btn_to_commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Truncated the same way as the label. A value of 0 means no full star was chosen
				// and blocks the request.
				int gradeScore = (int) school_ratbar.getRating();
				// Content may be empty after trimming; only the score is required.
				String content = school_content.getText().toString().trim();
				if (gradeScore == 0) {
					ToastUtils.showToast(SchoolEvaluateActivity.this,
							"亲，请为驾校打分！");
				} else {
					// 把评价数据提交到服务器
					RequestParams params = new RequestParams(
							LoginActivity.SERVER_URL
									+ UrlConstant.SAVE_SCHOOL_EVALUATE_URL);
					params.addBodyParameter("schoolId", schoolId);
					params.addBodyParameter("studentId", studentId);
					params.addBodyParameter("evaluationTime",
							sdf.format(new Date()));
					// The score is sent as text, so 4 becomes "4".
					params.addBodyParameter("evaluationScore", gradeScore + "");
					params.addBodyParameter("evaluationContent", content);
					x.http().get(params, new CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException arg0) {
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							ToastUtils.showToast(SchoolEvaluateActivity.this, "网络错误，评价失败！");
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject resultObj = new JSONObject(result);
								// optInt gives 0 when flg is missing, so such a reply counts as
								// failure and the screen stays open for another try.
								if(resultObj.optInt("flg") == 1) {
									// On success the server's message is shown before the activity
									// closes.
									ToastUtils.showToast(SchoolEvaluateActivity.this, resultObj.getString("msg"));
									SchoolEvaluateActivity.this.finish();
								} else {
									ToastUtils.showToast(SchoolEvaluateActivity.this, resultObj.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
}
