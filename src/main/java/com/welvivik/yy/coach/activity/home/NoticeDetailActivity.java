/*
 * Shows a list of notices passed in the Intent extra "msg" as a JSON array string, under the title
 * given in "tittle". Each array element is kept as its JSON string in datalist and shown through
 * NoticeDetailAdapter. When the array is not empty, delData first sends the notices' ids to the
 * server without waiting for a reply. The header button closes the screen.
 */
package com.welvivik.yy.coach.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.NoticeDetailAdapter;
import com.welvivik.yy.coach.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoticeDetailActivity extends Activity implements View.OnClickListener {
    private TextView tv_tittle;
    private ImageView ib_back;
    private LinearLayout ll_button;
    private RefreshRecyclerView recylceview;
    /**
     * Start as "" but are overwritten in initView, where getString gives null for a missing key.
     */
    private String msg = "", tittle = "";
    private NoticeDetailAdapter adapter;
    private List<String> datalist = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initView();
        setListener();
    }

    private void initView() {
        msg = this.getIntent().getExtras().getString("msg");
        tittle = this.getIntent().getExtras().getString("tittle");
        ll_button = (LinearLayout) findViewById(R.id.ll_Button);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        recylceview = (RefreshRecyclerView) findViewById(R.id.recyclerview);
        ll_button.setVisibility(View.VISIBLE);
        ib_back.setVisibility(View.VISIBLE);
        tv_tittle = (TextView) findViewById(R.id.tv_tittle);
        tv_tittle.setText(tittle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NoticeDetailActivity.this);
        recylceview.setLayoutManager(linearLayoutManager);
        try {
            // If msg is not a valid JSON array, the exception is caught below and no adapter is
            // attached, so the list stays blank.
            JSONArray msgArr = new JSONArray(msg);
            if (msgArr.length() > 0) {
                // Runs only when there is at least one notice, and before datalist is filled.
                // delData parses msg again on its own.
                delData();
                for (int i = 0; i < msgArr.length(); i++) {
                    // An element that is not an object throws, which skips creating the adapter
                    // even though delData has already sent its request.
                    datalist.add(msgArr.getJSONObject(i).toString());
                }
                adapter = new NoticeDetailAdapter(NoticeDetailActivity.this, datalist);
                recylceview.setAdapter(adapter);


            } else {
                // An empty array still gets an adapter, backed by the empty datalist.
                adapter = new NoticeDetailAdapter(NoticeDetailActivity.this, datalist);
                recylceview.setAdapter(adapter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setListener() {
        ll_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Button:
                finish();
                break;
        }
    }

    /**
     * 把当前所有通知的id提交给服务器，标记为已读
     */
    private void delData() {
        try {
            // Each id is followed by a comma, so ids 7 and 9 give "7,9,".
            String ids = "";
            JSONArray msgArr = new JSONArray(msg);
            for (int i = 0; i < msgArr.length(); i++) {
                // A notice without an "id" throws here, and then no request is sent for any of
                // them.
                ids += msgArr.getJSONObject(i).getString("id") + ",";
            }
            RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/app/coachReadEduNoticeList");
            params.setConnectTimeout(6000);
            params.addBodyParameter("ids", ids);
            // Every callback is empty: the reply is ignored, a failure is silent, and the screen
            // never waits on this request.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException arg0) {

                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String arg0) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
