/*
 * Shows the student's profile screen and its menu. onCreateView binds the views, fills them from
 * the "info" SharedPreferences and from static fields on MainActivity, then posts a request for
 * the latest messages. The response stores the school and system counts in static fields, shows
 * their sum as the message badge, and keeps the first entry of each list for the message screen.
 * onResume re-reads balance and spending when PayActivity.isPay is set and redraws the badge when
 * isLoad is set, clearing each flag so each refresh happens once. Every menu row and the avatar
 * share one click handler that routes by view id.
 */
package com.welvivik.yy.student.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.FeedbackActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.MessageActivity;
import com.welvivik.yy.student.activity.MyAppointActivity;
import com.welvivik.yy.student.activity.MyRecordActivity;
import com.welvivik.yy.student.activity.PayActivity;
import com.welvivik.yy.student.activity.SchoolEvaluateActivity;
import com.welvivik.yy.student.activity.setting.MySettingActivity;
import com.welvivik.yy.student.entity.SchoolList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.coach.view.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人Fragment，显示用户个人信息和一些菜单
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {

    /**
     * Initialised in setData before displayImage loads the avatar into iv_setting.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public static boolean isLoad = false; // 判断是否从服务器加载的标志位

    private LinearLayout ll_myappoint;
    private LinearLayout ll_myrecord;
    private LinearLayout ll_addcourse;
    private LinearLayout ll_feedback;
    private LinearLayout ll_school_evaluate;
    private LinearLayout ll_tomessage;
    private CircleImageView iv_setting;

    private TextView tv_name;   // 姓名：学号
    private TextView tv_noworder;   // 今日完成：
    private TextView tv_consume;        // 累计消费：
    private TextView tv_surplus;           // 剩余金额：
    private TextView tv_cartype;        // 车型
    private TextView tv_total;      // 消息中心数量
    private TextView tv_totalCourse;  // 总课程：

    private String studentName;
    private SharedPreferences sPreferences;
    private String photo_url;

    /**
     * These public static counts are reset to 0 in initView, overwritten by the server response,
     * and clamped to 0 in onResume when negative.
     */
    public static int school_total = 0;   // 学校消息总数量
    public static int system_total = 0;

    /**
     * Entries are appended on each successful response and never cleared here, so index 0 keeps
     * the first entry received.
     */
    private List<SchoolList> schoolLists = new ArrayList<SchoolList>();
    private List<SchoolList> systemLists = new ArrayList<SchoolList>();

    /**
     * These stay null until a response with a non-empty list arrives, and they are passed to
     * MessageActivity as extras in whatever state they are in.
     */
    private SchoolList schoolList;
    private SchoolList sysList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, null);
        // initView must run first because setData writes into the views it binds.
        initView(view);

        // setData also assigns sPreferences, which onResume reads; onCreateView runs before
        // onResume, so it is set by then.
        setData();

        // The request is asynchronous, so the badge count and message extras are filled in later
        // by its callback.
        getHttpMessge();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setData runs only when the view is created, so a completed payment is picked up by
        // re-reading the stored values here. The flag is then cleared so this happens once per
        // payment.
        if(PayActivity.isPay){
            // A missing key gives the default " ", so the text shows " 元".
            String surplus = sPreferences.getString("surplus", " ");
            String consume = sPreferences.getString("consume", " ");
            tv_surplus.setText(surplus + "元");
            tv_consume.setText(consume);
            PayActivity.isPay = false;
        }

        if(isLoad){
            // Negative counts are treated as zero. For example, school_total -2 and system_total 5
            // show 5.
            if(school_total<0){
                school_total = 0;
            }
            if(system_total<0){
                system_total = 0;
            }
            int school_num = school_total + system_total;
            if(school_num >= 0){
                tv_total.setText(school_num + "");
            }else {
                tv_total.setText(0 + "");
            }

            isLoad = false;
        }
    }

    // 设置个人信息
    private void setData() {
        // Configures the shared loader with defaults for this activity before the avatar is
        // displayed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        options = ToastUtils.getOptions();

        sPreferences = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        photo_url = sPreferences.getString("photo", "");
        // Kept in a field because the settings screen receives it as the "name" extra.
        studentName = MainActivity.studentName;
        String studentNo = sPreferences.getString("studentNo", "");
        String nowOrderNo = sPreferences.getString("nowOrderNo", "");
        String surbject_num = MainActivity.subjectName;
        String cartype = sPreferences.getString("carType", "");
        String totalCourse = sPreferences.getString("totalCourse", "");

        String surplus = sPreferences.getString("surplus", " ");
        String consume = sPreferences.getString("consume", " ");

        tv_surplus.setText(surplus + "元");
        tv_consume.setText(consume);
        tv_name.setText(studentName + "：" + studentNo);
        // The stored order number is shown minus one, so "3" displays "2". Integer.parseInt throws
        // NumberFormatException when the value is missing (default "") or not numeric.
        tv_noworder.setText((Integer.parseInt(nowOrderNo) - 1) + "");
        tv_totalCourse.setText(totalCourse);

        imageLoader.displayImage(photo_url, iv_setting, options);
        // Combines the car type from preferences with the current subject name held statically on
        // MainActivity.
        tv_cartype.setText("车型：" + cartype + "    当前状态：" + surbject_num);

    }

    //初始化视图
    private void initView(View view) {

        ll_myappoint = (LinearLayout) view.findViewById(R.id.ll_myappoint);
        ll_myrecord = (LinearLayout) view.findViewById(R.id.ll_myrecord);
        ll_addcourse = (LinearLayout) view.findViewById(R.id.ll_addcourse);
        ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
        ll_tomessage = (LinearLayout) view.findViewById(R.id.ll_tomessage);
        ll_school_evaluate = (LinearLayout) view.findViewById(R.id.ll_school_evaluate);
        iv_setting = (CircleImageView) view.findViewById(R.id.iv_setting);
        tv_name = (TextView) view.findViewById(R.id.tv_per_name);
        tv_noworder = (TextView) view.findViewById(R.id.tv_per_noworder);
        tv_consume = (TextView) view.findViewById(R.id.tv_per_consume);
        tv_surplus = (TextView) view.findViewById(R.id.tv_per_surplus);
        tv_cartype = (TextView) view.findViewById(R.id.tv_per_cartype);
        tv_total = (TextView) view.findViewById(R.id.tv_per_total);
        tv_totalCourse = (TextView) view.findViewById(R.id.tv_per_totalcourse);

        ll_tomessage.setOnClickListener(this);
        ll_myappoint.setOnClickListener(this);
        ll_myrecord.setOnClickListener(this);
        ll_addcourse.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        ll_school_evaluate.setOnClickListener(this);

        // Resets the shared flag and counts on every view creation, so values left by an earlier
        // instance are not shown before the new response arrives.
        isLoad = false;
        school_total = 0;
        system_total =0;
    }

    @Override
    public void onClick(View v) {
        // Each id opens its screen or the dialog; a view with any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_tomessage: // 消息中心
                Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                // Carries the first school and system message, which are null if no response has
                // filled them yet.
                messageIntent.putExtra("school", schoolList);
                messageIntent.putExtra("system", sysList);
                startActivity(messageIntent);
                break;
            case R.id.iv_setting:   // 个人设置
                Intent intent = new Intent(getActivity(), MySettingActivity.class);
                // The settings screen gets the avatar URL and name read in setData.
                intent.putExtra("photo_url", photo_url);
                intent.putExtra("name", studentName);
                startActivity(intent);
                break;
            case R.id.ll_myappoint: // 我的预约课程
                Intent appointIntent = new Intent(getActivity(), MyAppointActivity.class);
                appointIntent.putExtra("isapp", 0);
                startActivity(appointIntent);
                break;

            case R.id.ll_myrecord:      // 我的历史记录
                startActivity(new Intent(getActivity(), MyRecordActivity.class));
                break;

            case R.id.ll_addcourse:     // 请求加课
                setAddCourseDialog();
                break;

            case R.id.ll_feedback:      // 意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

            case R.id.ll_school_evaluate: // 评价驾校
                startActivity(new Intent(getActivity(), SchoolEvaluateActivity.class));
                break;
        }
    }

    // 设置加课对话框
    private void setAddCourseDialog() {
        // Reuses the login dialog layout; its title and message views are given the add-course
        // text below.
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        View view = View.inflate(getActivity(), R.layout.item_dialog_login, null);
        TextView item_title = (TextView) view.findViewById(R.id.login_titile);
        TextView item_msg = (TextView) view.findViewById(R.id.login_msg);

        Button btn_ok = (Button) view.findViewById(R.id.login_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.login_cancel);
        dialog.setContentView(view);

        item_title.setText("请求加课");
        item_msg.setText("申请成功后，有关人员会与您取得联系并帮助您加课，是否确定申请加课？");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 从服务器请求查询到消息
    private void getHttpMessge() {
        // Asks for page 1 with 3 rows per page, paging on and an empty noticeType, with a 4000 ms
        // connect timeout.
        RequestParams params = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.MESSGE_URL_STRING);

        params.addBodyParameter("page", "1");
        params.addBodyParameter("rows", "3");
        params.addBodyParameter("pageOn", "true");
        params.addBodyParameter("noticeType", "");
        params.setConnectTimeout(4000);


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("tb", result);

                // The body is parsed as a JSON object, and only flg equal to 1 changes any state;
                // any other value leaves counts, badge and lists as they were.
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result);
                JsonObject object = element.getAsJsonObject();
                int flg = object.getAsJsonPrimitive("flg").getAsInt();
                if (flg == 1) {
                    // Written to the statics so onResume can redraw the badge later. The badge
                    // shows their sum, for example 2 and 1 show "3".
                    school_total = object.getAsJsonPrimitive("schoolTotal").getAsInt();
                    system_total = object.getAsJsonPrimitive("systemTotal").getAsInt();
                    tv_total.setText(school_total + system_total + "");

                    // Both the school and system arrays are read element by element into
                    // SchoolList objects with Gson.
                    JsonArray school = object.getAsJsonArray("schoolList");
                    Iterator it = school.iterator();
                    while (it.hasNext()) {
                        JsonElement temp = (JsonElement) it.next();
                        SchoolList s_messge =
                                new Gson().fromJson(temp, SchoolList.class);
                        schoolLists.add(s_messge);
                    }
                    JsonArray system = object.getAsJsonArray("systemList");
                    it = system.iterator();
                    while (it.hasNext()) {
                        JsonElement temp = (JsonElement) it.next();
                        SchoolList s_messge =
                                new Gson().fromJson(temp, SchoolList.class);
                        systemLists.add(s_messge);
                    }
                    // Only the first entry of each list is kept for the message screen extras.
                    if (schoolLists.size() > 0) {
                        schoolList = schoolLists.get(0);
                    }
                    if (systemLists.size() > 0) {
                        sysList = systemLists.get(0);
                    }
                }
            }

            // With these handlers empty, a failed or cancelled request leaves the counts at the
            // zeros set in initView and the message extras null.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
