/*
 * Shows one finished lesson record, passed in the intent extra "grade", and lets the student
 * submit a star score and a short text for the coach. onCreate runs setView first, which binds the
 * widgets, sets up the image loader and attaches the listeners. It then runs setDate, which reads
 * the record and fills the labels. The submit button checks the input, and getHttpGrade posts it
 * while the progress dialog kept in pDialog is shown until a callback hides it. When the server
 * answers with flg 1, the button is disabled and RecordFinishFragment.isFinsh is set to true.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.FinishList;
import com.welvivik.yy.student.fragment.record.RecordFinishFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价
 */
public class GradeActivity extends Activity {
	private CommonActionBarLayout mBarLayout;
	private Button btn_grade;
	private int gradeScore;
	private RatingBar grade_tarbar;
	private EditText edt_content;
	private String contentString;
	private LinearLayout ll_subject;
	private ImageView iv_photo;
	private TextView tv_name, tv_age, tv_names, tv_time, tv_subject, tv_hours, tv_price,
			tv_type, tv_evaluate;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private FinishList finishList;
	/**
	 * Copied from the record in setText and later sent as subType, so the submission uses the
	 * value shown on screen.
	 */
	private int subType;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);
		setView();
		// Must run after setView, because setText writes into the views and uses the display
		// options bound there.
		setDate();
	}

	private void setDate() {
		// The extra must be present, because setText reads from the record without a null check.
		finishList = (FinishList) getIntent().getSerializableExtra("grade");
		setText(finishList);
	}

	private void setText(FinishList finish) {
		// Builds the photo URL as the server base, a "/" and the record's relative path.
		String photo = com.welvivik.yy.LoginActivity.SERVER_URL + "/" + finish.getCoachPhoto();
		imageLoader.displayImage(photo, iv_photo, options);
		tv_name.setText(finish.getCoachName());
		tv_names.setText("教练：" + finish.getCoachName());
		tv_age.setText(finish.getTeachAge() + "年教龄");
		String start = finish.getStart_time();
		String end = finish.getEnd_time();
		// Assumes times shaped like yyyy-MM-dd HH:mm:ss, where substring(0,10) is the date and
		// substring(11,16) is HH:mm. A shorter string throws, and the catch lets the rest of
		// setText run with these labels possibly left unset.
		try {
			tv_time.setText("上课时间：" + start.substring(0, 10));
			tv_hours.setText("学时：" + start.substring(11, 16) + " - "
					+ end.substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// subjectLimit is a comma-separated list of codes, and each entry gets one chip. A
			// code outside 0 to 4 still adds a styled chip with no text. A null limit throws,
			// which is caught, and no chips are added.
			String[] split = finish.getSubjectLimit().split(",");
			for (int i = 0; i < split.length; i++) {
				TextView tView = new TextView(this);
				if ("0".equals(split[i])) {
					tView.setText("全部科目");
				} else if ("1".equals(split[i])) {
					tView.setText("科目一");
				} else if ("2".equals(split[i])) {
					tView.setText("科目二");
				} else if ("3".equals(split[i])) {
					tView.setText("科目三");
				} else if ("4".equals(split[i])) {
					tView.setText("科目四");
				}
				tView.setTextSize(12);
				tView.setTextColor(getResources().getColor(R.color.text_green));
				tView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.text_order));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Leaves a 10dp gap to the right of each chip.
				params.setMargins(0, 0, ToastUtils.dp2px(GradeActivity.this,
						10), 0);
				ll_subject.addView(tView, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		subType = finish.getSubjectType();
		// Any subjectType other than 1, 2 or 3, including 0, shows the 科目四 label.
		if (subType == 1) {
			tv_subject.setText("课程：科目一");
		} else if (subType == 2) {
			tv_subject.setText("课程：科目二");
		} else if (subType == 3) {
			tv_subject.setText("课程：科目三");
		} else {
			tv_subject.setText("课程：科目四");
		}

		int breach = finish.getBreach_flag();
		int isPay = finish.getIs_pay();
		// Breach flags 0, 2 and 4 pick the price by payment state, and any other flag uses the
		// strategy price. For example, breach 2 with isPay 1 shows the plan price, and breach 1
		// shows the strategy price.
		if (breach == 0 || breach == 2 || breach == 4) {
			if (isPay == 0) {
				tv_price.setText("费用：" + finish.getReal_price() + "元");
			} else {
				tv_price.setText("费用：" + finish.getPlan_price() + "元");
			}
		} else {
			tv_price.setText("费用：" + finish.getStrategy_price() + "元");
		}
		int type = finish.getStudy_type();
		// Only study_type 0 shows 主练, and every other value shows 旁听.
		if (type == 0) {
			tv_type.setText("上课模式： 主练");
		} else {
			tv_type.setText("上课模式：旁听");
		}
	}

	/**
	 * 初始化控件
	 */
	private void setView() {

		// The loader must be initialised before setText calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = ToastUtils.getOptions();
		// 头部
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("评价");

		btn_grade = (Button) findViewById(R.id.btn_to_grade);
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		iv_photo = (ImageView) findViewById(R.id.grade_photo);
		tv_name = (TextView) findViewById(R.id.grade_name);
		tv_age = (TextView) findViewById(R.id.grade_age);
		tv_names = (TextView) findViewById(R.id.grade_tv_name);
		tv_time = (TextView) findViewById(R.id.grade_time);
		tv_subject = (TextView) findViewById(R.id.grade_subject);
		tv_hours = (TextView) findViewById(R.id.grade_hours);
		tv_price = (TextView) findViewById(R.id.grade_price);
		tv_type = (TextView) findViewById(R.id.grade_type);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		grade_tarbar = (RatingBar) findViewById(R.id.grade_ratbar);

		grade_tarbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar arg0, float arg1,
							boolean arg2) {
						// The rating is truncated to an int, so 3.5 stars gives 3 and shows 一般. A
						// rating of 0 clears the label.
						int score = (int) grade_tarbar.getRating();
						if (score == 1) {
							tv_evaluate.setText("失望");
						} else if (score == 2) {
							tv_evaluate.setText("不满");
						} else if (score == 3) {
							tv_evaluate.setText("一般");
						} else if (score == 4) {
							tv_evaluate.setText("满意");
						} else if (score == 5) {
							tv_evaluate.setText("惊喜");
						} else {
							tv_evaluate.setText("");
						}
					}
				});
		edt_content = (EditText) findViewById(R.id.grade_content);
		ll_subject = (LinearLayout) findViewById(R.id.grade_sublimit);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same truncation, so any rating below 1 counts as 0 and blocks
				// submission.
				gradeScore = (int) grade_tarbar.getRating();
				contentString = edt_content.getText().toString().trim();
				if (gradeScore == 0) {
					ToastUtils.showToast(GradeActivity.this, "亲，请为教练打分！");
				} else if (contentString.length() > 72) {
					ToastUtils.showToast(GradeActivity.this, "亲，评价内容过长！");
				} else {
					getHttpGrade(finishList.getBook_id(),
							finishList.getCoach_id(),
							finishList.getSchedule_id(), gradeScore,
							contentString, subType);
				}
			}
		});
	}

	private void getHttpGrade(int bookId, long coachId, int scheduleId,
			int gradeScore2, String contentString2, int subType2) {

		proDialogShow(GradeActivity.this, "提交结果中...");
		RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL
				+ UrlConstant.GRADE_URL);
		// Numeric ids are sent as decimal strings. gradeWay is always "0" and gradeResult is
		// always empty.
		params.addBodyParameter("bookId", bookId + "");
		params.addBodyParameter("coachId", coachId + "");
		params.addBodyParameter("scheduleId", scheduleId + "");
		params.addBodyParameter("subType", subType2 + "");
		params.addBodyParameter("gradeScore", gradeScore2 + "");
		params.addBodyParameter("gradeWay", "0");
		params.addBodyParameter("gradeResult", "");
		params.addBodyParameter("gradeContent", contentString2);
		// Sets a 5 second connect timeout.
		params.setConnectTimeout(5 * 1000);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDialogHide();
				System.out.println(result);
				try {
					JSONObject object = new JSONObject(result);
					// The response carries either flg with msg, or only message when flg is
					// absent. Only flg 1 counts as success.
					if (object.opt("flg") != null) {
						int flg = object.getInt("flg");
						String msg = object.getString("msg");
						if (flg == 1) {
							btn_grade.setEnabled(false);
							// Sets the static flag on RecordFinishFragment when the grade is
							// accepted.
							RecordFinishFragment.isFinsh = true;
							ToastUtils.initDialog(GradeActivity.this,
									"您好，您的评价已经完成！");
						} else {
							ToastUtils.showToast(GradeActivity.this, msg);
						}
					} else {
						String message = object.getString("message");
						ToastUtils.showToast(GradeActivity.this, message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// Errors hide the dialog and show a generic failure toast. Cancellation leaves the
				// dialog as it is.
				PDialogHide();
				ToastUtils.showToast(GradeActivity.this, "网络错误，评价失败！");
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}
		});

	}

	// 创建进度条对话框
	private void proDialogShow(Context context, String message) {
		// Each call creates a new dialog and replaces the previous reference.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(message);
		pDialog.show();
	}

	// 隐藏进度条对话框
	private void PDialogHide() {
		// Exceptions from dismiss are printed, not passed into the HTTP callback.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
