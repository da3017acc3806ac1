/*
 * Shows the personal message hub: unread counts and latest titles for school and system notices,
 * links to the notice lists and to the complaint and suggestion screens, and the state of the most
 * recent complaint. onCreate builds the views, fills them from intent extras and
 * PersonalFragment's static counters, then fetches complaints. The unread counters are
 * PersonalFragment statics shared with other screens. onClick records in type which list was
 * opened and sets PersonalFragment.isLoad, and onResume reduces that list's counter by
 * MComActivity.typePage times 8 when the user returns.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.message.MComActivity;
import com.welvivik.yy.student.activity.message.MComplainActivity;
import com.welvivik.yy.student.activity.message.MSuggestionActivity;
import com.welvivik.yy.student.entity.ComplainList;
import com.welvivik.yy.student.entity.SchoolList;
import com.welvivik.yy.student.fragment.PersonalFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageActivity extends Activity implements View.OnClickListener {
    private CommonActionBarLayout mBarLayout;
    private TextView tv_sc_total, tv_sc_title, tv_sys_total, tv_sys_title, tv_my_complain;
    private LinearLayout ll_to_complain, ll_to_system, ll_to_tousu, ll_to_yijian;
    //学校消息和系统消息
    private SchoolList schoolList;
    private SchoolList systemList;
    //投诉列表
    private List<ComplainList> complainLists = new ArrayList<>();


    /**
     * Last notice list opened: 0 school, 2 system. It starts at 0, so onResume's school branch
     * runs whenever PersonalFragment.isLoad is true, even before any list was opened here.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setView();
        setDate();
        setHttpCom();
    }

    private void setDate() {
        Intent intent = getIntent();
        // Either extra may be absent, in which case its title shows the placeholder text below.
        schoolList = (SchoolList) intent.getSerializableExtra("school");
        systemList = (SchoolList) intent.getSerializableExtra("system");

        //有未读消息时显示数量
        if (PersonalFragment.school_total > 0) {
            tv_sc_total.setVisibility(View.VISIBLE);
            tv_sc_total.setText(PersonalFragment.school_total + "");
        } else {
            // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the
            // count reaches zero.
            tv_sc_total.setVisibility(View.INVISIBLE);
        }
        if (PersonalFragment.system_total > 0) {
            tv_sys_total.setVisibility(View.VISIBLE);
            tv_sys_total.setText(PersonalFragment.system_total + "");
        } else {
            tv_sys_total.setVisibility(View.INVISIBLE);
        }

        if (schoolList != null) {
            tv_sc_title.setText(schoolList.getNotice_title());
        } else {
            tv_sc_title.setText("暂无消息");
        }
        if (systemList != null)
            tv_sys_title.setText(systemList.getNotice_title());
        else {
            tv_sys_title.setText("暂无消息");
        }


    }

    @Override
    protected void onResume() {
        //从消息列表返回时，按点击的type扣减对应的未读数
        super.onResume();
        // Runs only while PersonalFragment.isLoad is true, which onClick sets before opening a
        // list; it is not cleared here.
        if (PersonalFragment.isLoad) {

            if (type == 0)    //判断是那个点击事件
            {
                // Counts eight notices per page read: school_total 20 with typePage 2 leaves 4,
                // while typePage 3 gives -4, which the else branch resets to 0.
                PersonalFragment.school_total -= MComActivity.typePage * 8;


                if (PersonalFragment.school_total > 0) {
                    tv_sc_total.setVisibility(View.VISIBLE);
                    tv_sc_total.setText(PersonalFragment.school_total + "");
                } else {
                    tv_sc_total.setVisibility(View.INVISIBLE);

                    PersonalFragment.school_total = 0;
                }
            }
            if (type == 2) {
                // Same page arithmetic for the system counter, clamped to 0 when it goes
                // non-positive.
                PersonalFragment.system_total -= MComActivity.typePage * 8;
                if (PersonalFragment.system_total > 0) {
                    tv_sys_total.setVisibility(View.VISIBLE);
                    tv_sys_total.setText(PersonalFragment.system_total + "");
                }
                else {
                    tv_sys_total.setVisibility(View.INVISIBLE);
                    PersonalFragment.system_total = 0;

                }
            }
        }


    }

    private void setView() {
        mBarLayout = new CommonActionBarLayout(this);
        mBarLayout.main_title.setText("个人消息");

        mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
        // The bar's left area acts as a back button and just finishes this activity.
        mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        tv_sc_total = (TextView) findViewById(R.id.tv_meg_sctotal);
        tv_sc_title = (TextView) findViewById(R.id.tv_meg_sctitle);
        tv_sys_total = (TextView) findViewById(R.id.tv_meg_sytotal);
        tv_sys_title = (TextView) findViewById(R.id.tv_meg_sytitle);
        ll_to_complain = (LinearLayout) findViewById(R.id.ll_to_complaint);
        ll_to_system = (LinearLayout) findViewById(R.id.ll_to_systemcom);
        ll_to_tousu = (LinearLayout) findViewById(R.id.ll_to_tousu);
        ll_to_yijian = (LinearLayout) findViewById(R.id.ll_to_yijian);
        tv_my_complain = (TextView) findViewById(R.id.tv_mycomplain);

        // Only these four rows respond to taps; onClick dispatches by view id.
        ll_to_complain.setOnClickListener(this);
        ll_to_system.setOnClickListener(this);
        ll_to_tousu.setOnClickListener(this);
        ll_to_yijian.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Both notice rows open MComActivity with type 0 or 2 and remember the type so
            // onResume knows which counter to reduce.
            case R.id.ll_to_complaint:
                PersonalFragment.isLoad = true;
                type = 0;
                Intent intent1 = new Intent(this, MComActivity.class);
                intent1.putExtra("type", type);
                startActivity(intent1);
                break;
            case R.id.ll_to_systemcom:
                PersonalFragment.isLoad = true;
                type = 2;
                Intent intent2 = new Intent(this, MComActivity.class);
                intent2.putExtra("type", type);
                startActivity(intent2);
                break;
            // The complaint and suggestion rows open their screens without touching the counters.
            case R.id.ll_to_tousu:
                startActivity(new Intent(this, MComplainActivity.class));
                break;
            case R.id.ll_to_yijian:
                startActivity(new Intent(this, MSuggestionActivity.class));
                break;

        }
    }


    /**
     * Posts to the complaint-list endpoint with no body parameters and a 4-second connect timeout,
     * then reports the first complaint's state; a network error shows a toast instead.
     */
    private void setHttpCom() {

        RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.TOUSU_URL_STRING);
        params.setConnectTimeout(4000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastUtils.showToast(MessageActivity.this, "网络错误，请稍后重试");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

                System.out.println("待处理 ：" + result);

                // Expects a JSON object holding a "list" array; each element is mapped to
                // ComplainList by Gson and appended to complainLists.
                JsonArray array = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("list");
                for (JsonElement obj : array) {
                    ComplainList complainList = new Gson().fromJson(obj, ComplainList.class);
                    complainLists.add(complainList);
                }

                // The first element is taken as the latest complaint: state 0 shows the
                // not-yet-accepted message, any other state shows its disposition text, and an
                // empty list shows the no-complaints text.
                if (complainLists.size() > 0) {
                    int state = complainLists.get(0).getComplainState();

                    if (state == 0) {
                        tv_my_complain.setText("您上次投诉的信息尚未受理！");
                    } else {
                        tv_my_complain.setText(complainLists.get(0).getDisposition());
                    }
                } else {
                    tv_my_complain.setText("尚无投诉信息");
                }


            }
        });

    }
}
