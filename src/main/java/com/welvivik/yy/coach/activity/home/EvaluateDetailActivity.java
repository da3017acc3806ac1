/*
 * Lets a coach grade one lesson. The Intent supplies the student's image, name, subject and time
 * for display, plus the scheduleId and bookId that identify the booking. Four buttons choose a
 * score from 1 to 4 by highlighting exactly one of themselves. Commit checks that a score and both
 * text fields are present, then POSTs the grade with the current timestamp and closes the screen
 * when the server reports success. gradeScore is the state the button clicks share with commit:
 * only the grade buttons set it, and commit reads it.
 */
package com.welvivik.yy.coach.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EvaluateDetailActivity extends Activity implements View.OnClickListener {
    private TextView tv_title, tv_student_name, tv_subject, tv_time;
    private ImageView ib_back;
    private LinearLayout ll_Button;
    private CircleImageView iv_image;
    private Button bt_1, bt_2, bt_3, bt_4, bt_commit;
    private EditText et_content, et_evalute;
    /**
     * gradeScore is null until a grade button is pressed, then holds "1" to "4". bookId and
     * scheduleId come unchanged from the Intent.
     */
    private String gradeScore, bookId, scheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused edit field stays visible above the soft keyboard, instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_evaluate_detail);
        initView();
        setListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_tittle);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
        iv_image = (CircleImageView) findViewById(R.id.iv_student_image);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_content = (EditText) findViewById(R.id.et_content);
        et_evalute = (EditText) findViewById(R.id.et_evalute);
        bt_1 = (Button) findViewById(R.id.bt_1);
        bt_2 = (Button) findViewById(R.id.bt_2);
        bt_3 = (Button) findViewById(R.id.bt_3);
        bt_4 = (Button) findViewById(R.id.bt_4);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        tv_title.setText("教练评价");
        ib_back.setVisibility(View.VISIBLE);
        // Must run after the findViewById calls above, because it writes into those views.
        setViewData();

    }

    private void setViewData() {
        // getString with no default returns null for a missing key. image is passed to the loader
        // unchanged, as a complete URL. getExtras() must not return null.
        String image = this.getIntent().getExtras().getString("image");
        String studentName = this.getIntent().getExtras().getString("studentName");
        String subject = this.getIntent().getExtras().getString("subject");
        String time = this.getIntent().getExtras().getString("time");
        scheduleId = this.getIntent().getExtras().getString("scheduleId");
        bookId = this.getIntent().getExtras().getString("bookId");
        BaseActivity.imageLoader.displayImage(image, iv_image, LYJApplication.options);
        tv_student_name.setText(studentName);
        tv_subject.setText(subject);
        tv_time.setText(time);
    }

    private void setListener() {
        ll_Button.setOnClickListener(this);
        bt_1.setOnClickListener(this);
        bt_2.setOnClickListener(this);
        bt_3.setOnClickListener(this);
        bt_4.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Button:
                finish();
                break;
            case R.id.bt_1:
                // Each grade button stores its score and gives itself the pressed background while
                // resetting the other three, so only one looks selected.
                gradeScore = "1";
                bt_1.setBackgroundResource(R.drawable.bt_press_evaluate);
                bt_2.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_3.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_4.setBackgroundResource(R.drawable.btn_selete_evalute);

                break;

            case R.id.bt_2:
                gradeScore = "2";
                bt_1.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_2.setBackgroundResource(R.drawable.bt_press_evaluate);
                bt_3.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_4.setBackgroundResource(R.drawable.btn_selete_evalute);

                break;
            case R.id.bt_3:
                gradeScore = "3";
                bt_1.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_2.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_3.setBackgroundResource(R.drawable.bt_press_evaluate);
                bt_4.setBackgroundResource(R.drawable.btn_selete_evalute);

                break;

            case R.id.bt_4:
                gradeScore = "4";
                bt_1.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_2.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_3.setBackgroundResource(R.drawable.btn_selete_evalute);
                bt_4.setBackgroundResource(R.drawable.bt_press_evaluate);
                break;
            case R.id.bt_commit:

                // The text from et_evalute is sent as gradeResult and the text from et_content as
                // gradeContent. After trim, input made only of whitespace counts as empty.
                String gradeResult = et_evalute.getText().toString().trim();
                String gradeContent = et_content.getText().toString().trim();
                // Only the first missing item gets a toast, checked in the order score,
                // gradeResult, gradeContent.
                if (gradeScore == null) {
                    ToastUtils.showToast(this, "您还没选择本次的课程评价");
                } else if ("".equals(gradeResult)) {
                    ToastUtils.showToast(this, "您还没填写本次教学的学习内容");
                } else if ("".equals(gradeContent)) {
                    ToastUtils.showToast(this, "您还没填写本次的课程评语");
                }
                // Checks all three values again on their own, so the request is sent only when
                // none of the warnings above fired.
                if (gradeScore != null && !"".equals(gradeScore) && !"".equals(gradeResult) && !"".equals(gradeContent)) {
                    Date date = new Date(System.currentTimeMillis());
                    // 24-hour local time to the second, sent as gradeTime.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/app/saveAppCoachBookingGrade");
                    params.addBodyParameter("scheduleId", scheduleId);
                    params.addBodyParameter("bookId", bookId);
                    params.addBodyParameter("gradeTime", sdf.format(date));
                    // Fixed gradeWay label sent with every grade from this screen.
                    params.addBodyParameter("gradeWay", "APP教练评价");
                    params.addBodyParameter("gradeScore", gradeScore);
                    params.addBodyParameter("gradeContent", gradeContent);
                    params.addBodyParameter("gradeResult", gradeResult);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(CancelledException arg0) {

                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            ToastUtils.showToast(EvaluateDetailActivity.this, "网络错误，评价失败！");
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                // optString returns "" for a missing key, so a JSONException here
                                // comes only from a body that is not a JSON object. On success the
                                // server's message is shown and the screen closes. Otherwise it
                                // stays open, so the coach can submit again.
                                if ("1".equals(resultObj.optString("flg"))) {
                                    ToastUtils.showToast(EvaluateDetailActivity.this, resultObj.optString("msg"));
                                    finish();
                                } else {
                                    ToastUtils.showToast(EvaluateDetailActivity.this, resultObj.optString("msg"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
                break;
        }
    }


}
