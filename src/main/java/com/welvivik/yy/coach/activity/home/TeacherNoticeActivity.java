/*
 * Shows a coach's notices in two groups, school and system, plus a link to the suggestion screen.
 * getNotice fetches both lists in one HTTP GET, keeps each one as JSON text in schoolMsg and
 * systemMsg, and shows a count badge for each nonzero total. Tapping a group parses its stored
 * text again and, if it has entries, opens NoticeDetailActivity with that text and a title,
 * recording in MsgStatic which group was opened. When the screen comes back into view, onRestart
 * hides that group's badge.
 */
package com.welvivik.yy.coach.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.SuggestionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: TeacherNoticeActivity
 * @Description: 通知消息
 */
public class TeacherNoticeActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView ib_back;
    private LinearLayout ll_Button;
    private LinearLayout ll_suggestion;
    /**
     * Both strings stay empty until a successful response. An empty string is not a JSON array, so
     * the parse in onClick throws, the exception is caught, and the tap opens nothing.
     */
    private String schoolMsg="";
    private String systemMsg="";
    private LinearLayout ll_school_msg;
    private TextView tv_school_sum;
    private TextView tv_system_sum;
    private LinearLayout ll_system_message;
    /**
     * "1" means the school group was opened last, "2" the system group, and "" neither; only the
     * most recent tap is kept.
     */
    private String MsgStatic="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice);
        initView();
        setData();
        getNotice();
        setListener();
    }

    private void getNotice() {
        RequestParams param = new RequestParams(LoginActivity.SERVER_URL+"/app/findEduNoticeListByCoach");
        param.setConnectTimeout(6000);
        // noticeType is sent empty, so the response is expected to carry both school and system
        // lists.
        param.addBodyParameter("noticeType","");
        x.http().get(param,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj=new JSONObject(result);
                    // If flg is anything other than "1", nothing is stored and the badges keep
                    // their layout state.
                    if ("1".equals(resultObj.getString("flg"))){
                        JSONArray schoolArr= resultObj.getJSONArray("schoolList");
                        JSONArray systemArr= resultObj.getJSONArray("systemList");
                        String schoolTotal= resultObj.getString("schoolTotal");
                        String systemTotal= resultObj.getString("systemTotal");
                        // The arrays are kept as text so they can be passed to the detail screen
                        // as a string extra and parsed again on tap.
                        schoolMsg=schoolArr.toString();
                        systemMsg= systemArr.toString();
                        // A badge is shown only when its total is neither empty nor "0". For
                        // example, "3" shows a badge reading 3, while "0" leaves the badge as it
                        // is; this method never hides a badge.
                        if (!"".equals(schoolTotal)&&!"0".equals(schoolTotal)){
                            tv_school_sum.setVisibility(View.VISIBLE);
                            tv_school_sum.setText(schoolTotal);
                        }
                        if (!"".equals(systemTotal)&&!"0".equals(systemTotal)){
                            tv_system_sum.setVisibility(View.VISIBLE);
                            tv_system_sum.setText(systemTotal);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored: the badges and stored strings stay as they were, so taps
            // open nothing.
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

    private void initView() {
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
        ll_suggestion = (LinearLayout) findViewById(R.id.ll_suggestion);
        ll_school_msg = (LinearLayout) findViewById(R.id.ll_school_msg);
        tv_school_sum = (TextView) findViewById(R.id.tv_school_sum);
        tv_system_sum = (TextView) findViewById(R.id.tv_system_sum);
        ll_system_message = (LinearLayout) findViewById(R.id.ll_system_message);
        tv_title = (TextView) findViewById(R.id.tv_tittle);
        tv_title.setText("个人消息");
        ib_back.setVisibility(View.VISIBLE);

    }

    private void setData() {

    }

    private void setListener() {
        ll_Button.setOnClickListener(this);
        ll_school_msg.setOnClickListener(this);
        ll_system_message.setOnClickListener(this);
        ll_suggestion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Button:
                finish();
                break;
            case R.id.ll_system_message:
                try {
                    //系统消息
                    JSONArray systemArr = new JSONArray(systemMsg);
                    // The detail screen opens only when the stored text parses to a non-empty
                    // array, and only then is the system badge marked.
                    if (systemArr.length()>0){
                        MsgStatic="2";
                        Intent intent=new Intent(this,NoticeDetailActivity.class);
                        intent.putExtra("msg",systemMsg);
                        intent.putExtra("tittle","系统消息");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_school_msg:
                try {
                    //驾校消息
                    JSONArray schoolArr = new JSONArray(schoolMsg);
                    // Same rule as the system group: the school detail opens, and its badge is
                    // marked, only when the stored array has at least one entry.
                    if (schoolArr.length()>0){
                        MsgStatic="1";
                        Intent intent=new Intent(this,NoticeDetailActivity.class);
                        intent.putExtra("msg",schoolMsg);
                        intent.putExtra("tittle","驾校消息");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_suggestion:
                // Opening suggestions leaves MsgStatic untouched, so coming back from there still
                // hides the badge of whichever group was opened last.
                startActivity(new Intent(this,SuggestionActivity.class));
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Runs on each return to this screen from an activity it started. MsgStatic is never
        // cleared, so later returns hide the same badge again; it is not shown again unless
        // getNotice runs.
        if ("1".equals(MsgStatic)){
            tv_school_sum.setVisibility(View.GONE);
        }else if ("2".equals(MsgStatic)){
            tv_system_sum.setVisibility(View.GONE);
        }
        super.onRestart();
    }
}
