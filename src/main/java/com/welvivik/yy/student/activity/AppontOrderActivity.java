/*
 * Shows a booking confirmation screen for one schedule slot and submits the booking. initView
 * inflates the layout, and setView must run before setData because setData writes into the widgets
 * that setView looks up. setData takes slot details from the launching Intent, the student's
 * details from static fields of MainActivity, and booking limits and counts from the "info"
 * SharedPreferences. The confirm button checks those counts before calling setHttpBook. On
 * success, setHttpBook stores the new unfinished count and opens MyAppointActivity with the
 * booking details returned by the server.
 */
package com.welvivik.yy.student.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.fragment.appoint.CoachApponts;
import com.welvivik.yy.student.fragment.appoint.TimeApponts;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.BaseActivity;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预订课程
 */
public class AppontOrderActivity extends BaseActivity {

    private CommonActionBarLayout mBarLayout;
    private Button btn_bookcourse;
    private TextView tv_type, tv_coachname, tv_grade, tv_information, tv_price;
    private ImageView iv_photo;

    private TextView tv_time, tv_st_nowstate, tv_st_class, tv_st_name, tv_st_id;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    int jj;
    private ProgressDialog pDialog;
    /**
     * Comes from the "scheduleId" extra (default 0) and is sent unchanged as the booking request's
     * scheduleId.
     */
    private int scheduleId;
    /**
     * Set to 0 when the slot has no existing bookings and to 2 otherwise; sent as the request's
     * studyType.
     */
    private int studyType;

    private LinearLayout ll_subjectLimit;
    private SharedPreferences sPreferences;
    /**
     * School limits default to 5 and the student's counts default to 0 when the preferences have
     * no value; the confirm button compares them before booking.
     */
    private int schoolMaxUnfinishedCount;
    private int schoolMaxLendCount;
    private int studentUnfinishedCount;
    private int studentLendCount;
    private LinearLayout ll_order_zhu;
    private TextView ll_order_pang;

    /**
     * Order matters: setView binds the views and listeners that setData then fills.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_order);
        setView();
        setData();
    }

    private void setData() {

        options = ToastUtils.getOptions();

        // Initialises the shared ImageLoader with a default configuration before displayImage is
        // called below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // All Intent parsing is in one try, so a missing extra (for example a null "start" or
        // "sulimit") stops the rest of this block, but the student fields and preference values
        // after it are still set.
        try {
            scheduleId = getIntent().getIntExtra("scheduleId", 0);

            int bookSum = getIntent().getIntExtra("bookSum", 0);

            // No existing bookings means a primary booking (type 0, 主练); otherwise the slot is
            // booked for auditing (type 2, 旁听) and both type-specific layouts are hidden.
            if (bookSum == 0) {
                ll_order_zhu.setVisibility(View.VISIBLE);
                ll_order_pang.setVisibility(View.GONE);
                studyType = 0;
                tv_type.setText("主练");
            } else {
                studyType = 2;
                tv_type.setText("旁听");
                ll_order_zhu.setVisibility(View.GONE);
                ll_order_pang.setVisibility(View.GONE);
            }

            tv_coachname.setText(getIntent().getStringExtra("coachname"));

            String grade = getIntent().getStringExtra("grade");
            // An empty or missing grade extra falls back to MainActivity.coachGradeScore.
            if (!TextUtils.isEmpty(grade)) {
                tv_grade.setText(grade);
            } else {
                tv_grade.setText(MainActivity.coachGradeScore+"");
            }
            tv_price.setText("¥  " + getIntent().getStringExtra("price"));

            tv_information.setText(getIntent().getStringExtra("remark"));

            // The photo extra is a relative path joined to the server URL with "/".
            String photo = LoginActivity.SERVER_URL + "/" + getIntent().getStringExtra("photo");
            imageLoader.displayImage(photo, iv_photo, options);

            String start = getIntent().getStringExtra("start");
            String end = getIntent().getStringExtra("end");

            // Expects timestamps in the form "yyyy-MM-dd HH:mm…". If the dates match, it shows the
            // date once and then "HH:mm~HH:mm". Otherwise it shows both full "yyyy-MM-dd HH:mm"
            // values joined by " ~ ".
            String startday = start.substring(0, 10);
            String endday = end.substring(0, 10);

            if (startday.equals(endday)) {
                tv_time.setText(startday + "    " + start.substring(11, 16) + "~" + end.substring(11, 16));
            } else {
                tv_time.setText(start.substring(0, 16) + " ~ " + end.substring(0, 16));
            }

            // "sulimit" is a comma-separated list of subject codes, each becoming one chip. For
            // example, "1,2" adds 科目一 and 科目二. Codes outside 0–4 produce a chip with an empty
            // label.
            String subjectLimit = getIntent().getStringExtra("sulimit");
            String[] split = subjectLimit.split(",");
            for (int i = 0; i < split.length; i++) {
                String code = split[i];
                String label = "";
                TextView tView = new TextView(this);
                if ("0".equals(code)) {
                    label = "全部科目";
                } else if ("1".equals(code)) {
                    label = "科目一";
                } else if ("2".equals(code)) {
                    label = "科目二";
                } else if ("3".equals(code)) {
                    label = "科目三";
                } else if ("4".equals(code)) {
                    label = "科目四";
                }
                tView.setText(label);
                tView.setTextSize(12);
                tView.setTextColor(getResources().getColor(R.color.text_green));
                tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_order));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10dp right margin separates the chips horizontally.
                params.setMargins(0, 0, ToastUtils.dp2px(this, 10), 0);
                ll_subjectLimit.addView(tView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sPreferences = getSharedPreferences("info", MODE_PRIVATE);

        tv_st_nowstate.setText(MainActivity.subjectName);
        // Parsing and reformatting normalises the course id, so "07" is displayed as "7".
        tv_st_class.setText(String.valueOf(Integer.parseInt(MainActivity.nowCourseId)));
        tv_st_name.setText(MainActivity.studentName);
        tv_st_id.setText(MainActivity.studentId);

        // Fallbacks used when no value has been stored: limits of 5, counts of 0.
        schoolMaxUnfinishedCount = sPreferences.getInt("schoolMaxUnfinishedCount", 5);
        schoolMaxLendCount = sPreferences.getInt("schoolMaxLendCount", 5);
        studentUnfinishedCount = sPreferences.getInt("studentUnfinishedCount", 0);
        studentLendCount = sPreferences.getInt("studentLendCount", 0);


    }

    private void setView() {
        mBarLayout = new CommonActionBarLayout(this);
        mBarLayout.main_title.setText("预约课程");
        mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
        mBarLayout.main_left_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_bookcourse = (Button) findViewById(R.id.btn_sure_order);
        btn_bookcourse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfinished lessons block booking once they reach the limit, while unpaid ones
                // block only when above it. For example, with both limits at 5, five unfinished
                // lessons block booking but five unpaid ones do not.
                if (studentUnfinishedCount >= schoolMaxUnfinishedCount) {
                    ToastUtils.orderinitDialog(AppontOrderActivity.this, "温馨提示", "对不起，您有" + studentUnfinishedCount + "节课程尚未训练完成，系统暂不允许您预约课程。给您带来的不便深感抱歉！");
                } else if (studentLendCount > schoolMaxLendCount) {
                    ToastUtils.orderinitDialog(AppontOrderActivity.this, "温馨提示", "对不起，您有" + studentLendCount + "节课程尚未付款，系统暂不允许您预约课程。给您带来的不便深感抱歉！");
                } else {
                    // The static flags on both fragments are set before the request is sent, so
                    // they are already true even if the booking then fails.
                    TimeApponts.isLoad = true;
                    CoachApponts.isLoads = true;
                    setHttpBook(scheduleId, studyType);
                }
            }
        });

        tv_type = (TextView) findViewById(R.id.order_type);
        iv_photo = (ImageView) findViewById(R.id.order_photo);
        tv_coachname = (TextView) findViewById(R.id.order_coachname);
        tv_grade = (TextView) findViewById(R.id.order_grade);
        tv_time = (TextView) findViewById(R.id.order_time);
        tv_information = (TextView) findViewById(R.id.order_information);
        tv_st_name = (TextView) findViewById(R.id.order_st_name);
        tv_st_id = (TextView) findViewById(R.id.order_st_id);
        tv_st_nowstate = (TextView) findViewById(R.id.order_st_nowstate);
        tv_st_class = (TextView) findViewById(R.id.order_st_class);
        tv_price = (TextView) findViewById(R.id.order_price);
        ll_subjectLimit = (LinearLayout) findViewById(R.id.order_sublimit);
        ll_order_zhu = (LinearLayout) findViewById(R.id.ll_order_zhu);
        ll_order_pang = (TextView) findViewById(R.id.ll_order_pang);

    }

    /**
     * Shows a non-cancellable progress dialog and sends scheduleId, studyType and a device marker
     * with a 5-second connect timeout. The response's "flg" decides the outcome.
     */
    protected void setHttpBook(int Id, int Type) {
        pDialogShow(this, "正在请求中...");
        RequestParams requestParams = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.BOOKCOURSE_URL);
        requestParams.addBodyParameter("scheduleId", String.valueOf(Id));
        requestParams.addBodyParameter("studyType", String.valueOf(Type));
        requestParams.addBodyParameter("deviceInfo", "android");
        requestParams.setConnectTimeout(5000);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                pDialogHide();
                System.out.println(result + "预约成功");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    int flg = jsonObject.getInt("flg");
                    // flg 1 is success: the button is disabled so the same slot is not submitted
                    // again, and the returned booking details are forwarded to MyAppointActivity.
                    if (flg == 1) {
                        btn_bookcourse.setEnabled(false);

                        int bookId = jsonObject.getInt("bookId");

                        // This local shadows the field, so only the stored preference changes; the
                        // field keeps its old value for later clicks on this screen.
                        int studentUnfinishedCount = jsonObject.getInt("studentUnfinishedCount");

                        SharedPreferences.Editor editor = sPreferences.edit();
                        editor.putInt("studentUnfinishedCount", studentUnfinishedCount);
                        editor.commit();

                        String name = jsonObject.getString("coachName");

                        String subjiect = jsonObject.getString("subjectName");

                        int studyType = jsonObject.getInt("studyType");

                        String date = jsonObject.getString("courseDate");

                        String startTime = jsonObject.getString("startTime");

                        String endTime = jsonObject.getString("endTime");

                        String coursePrice = jsonObject.getString("strategyPrice");

                        Intent intent = new Intent(AppontOrderActivity.this, MyAppointActivity.class);
                        intent.putExtra("isapp", 1);
                        intent.putExtra("name", name);
                        intent.putExtra("subject", subjiect);
                        intent.putExtra("type", studyType);
                        intent.putExtra("date", date);
                        intent.putExtra("start", startTime);
                        intent.putExtra("end", endTime);
                        intent.putExtra("price", coursePrice);
                        intent.putExtra("bookId", bookId);
                        startActivity(intent);

                    } else if (flg == -3) {
                        int studentUnfinishedCount = jsonObject.getInt("studentUnfinishedCount");
                        SharedPreferences.Editor editor = sPreferences.edit();
                        editor.putInt("studentUnfinishedCount", studentUnfinishedCount);
                        editor.commit();
                        ToastUtils.orderinitDialog(AppontOrderActivity.this, "预约失败", msg);
                    } else {
                        ToastUtils.orderinitDialog(AppontOrderActivity.this, "预约失败", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures hide the dialog and show a generic booking-failed toast.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pDialogHide();
                ToastUtils.showToast(AppontOrderActivity.this, "网络连接错误,预约失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * A new dialog is created on each call and cannot be dismissed by the user, so it stays until
     * pDialogHide runs.
     */
    private void pDialogShow(Context context, String message) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Dismissal is skipped if there is no showing dialog, and any exception from dismiss is
     * printed rather than propagated.
     */
    private void pDialogHide() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
