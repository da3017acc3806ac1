/*
 * Shows one student's header (photo, name and number taken from the launching Intent) above a
 * paged list of that student's completed-course records, which it fetches from the coach server.
 * initView reads the extras, sets up the RefreshRecyclerView and starts the first-page request.
 * Each record arrives as a JSON object and is stored in dataList as its string form. The adapter
 * holds that same list, so the callbacks change its data in place and then call notifyData.
 * indexPage is shared by the first-page and load-more requests, and reaching the list's end waits
 * two seconds before asking for the next page.
 */
package com.welvivik.yy.coach.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.AppointArrangeAdapter;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.coach.view.RefreshRecyclerView;
import com.welvivik.yy.common.LYJApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppointArrangeActivity extends Activity implements View.OnClickListener {
    private ImageView ib_back;
    private TextView tv_tittle;
    private RefreshRecyclerView recyclerView;
    private AppointArrangeAdapter adapter;
    /**
     * 1-based page number sent as "page". setFirstPageData sends its current value, which is 1 at
     * creation, and loadMoreData moves it forward or back.
     */
    private int indexPage = 1;
    /**
     * Each entry is one server record serialized back to a JSON string. AppointArrangeAdapter
     * receives this exact list instance, so clearing or adding here changes what the list shows.
     */
    private List<String> dataList = new ArrayList<String>();
    /**
     * Created while the activity is constructed, so its delayed runnables run on the main thread,
     * where loadMoreData then starts its request.
     */
    private Handler handler = new Handler();
    private CircleImageView iv_student_image;
    private TextView tv_student_name,tv_student_id;
    private LinearLayout ll_Button;
    /**
     * studentId is sent to the server as the query filter; studentNo is only displayed in the
     * header.
     */
    private String studentNo,studentId;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_arrangement);
        initView();
        initListener();
    }
    private void initListener() {
        ll_Button.setOnClickListener(this);
    }
    @SuppressLint("NewApi")
    private void initView() {
        // getExtras() must return a bundle, or these calls throw NullPointerException. A key that
        // is missing falls back to "".
        String studentName=this.getIntent().getExtras().getString("studentName","");
        String studentImage=this.getIntent().getExtras().getString("photo","");
        studentId=this.getIntent().getExtras().getString("studentId","");
        studentNo=this.getIntent().getExtras().getString("studentNo","");
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ll_Button=(LinearLayout)findViewById(R.id.ll_Button);
        ib_back.setVisibility(View.VISIBLE);
        tv_tittle = (TextView) findViewById(R.id.tv_tittle);
        tv_tittle.setText("预约安排");
        tv_student_name=(TextView)findViewById(R.id.tv_student_name);
        tv_student_id=(TextView)findViewById(R.id.tv_student_id);
        iv_student_image=(CircleImageView)findViewById(R.id.iv_student_image);
        // The photo is a path relative to the server root, joined with "/". An empty photo leaves
        // a URL that ends in "/".
        BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL+"/"+studentImage, iv_student_image, LYJApplication.options);
        tv_student_name.setText(studentName);
        tv_student_id.setText(studentNo);
        recyclerView=(RefreshRecyclerView)findViewById(R.id.rv_recyclerview);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setFooterResource(R.layout.item_footer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only starts an asynchronous request. The response arrives later through the callback,
        // after the adapter below is attached to dataList.
        setFirstPageData();
        adapter=new AppointArrangeAdapter(this,dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMoreListener() {
                // Holds the load-more footer for 2000 ms before requesting the next page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                    }
                }, 2000);


            }
        });

    }
    private void setFirstPageData(){
        pDialogShow(this, "正在加载，请稍后");
        // rows "2" asks for two records per page: page 1 returns records 1–2, and loadMoreData's
        // first call returns records 3–4.
        RequestParams params=new RequestParams(LoginActivity.SERVER_URL +"/app/coachFindStudentCompleteCourse");
        params.addBodyParameter("pageOn","true");
        params.setConnectTimeout(6000);
        params.addBodyParameter("page", ""+indexPage);
        params.addBodyParameter("rows", "2");
        params.addBodyParameter("studentId",studentId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // The dialog is hidden before the toast on failure, and dataList is left as it
                // was.
                PDHide();
                ToastUtils.showToast(AppointArrangeActivity.this, "网络错误，加载失败");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                PDHide();
                // Cleared before parsing, so a repeated first-page response replaces the rows
                // instead of appending to them.
                dataList.clear();
                try {
                    JSONObject resultObj=new JSONObject(result);
                    // A "flg" of "1" means success; otherwise the server's "msg" is shown.
                    // getString throws JSONException when a key is absent, which is caught below
                    // and leaves the list empty.
                    if("1".equals(resultObj.getString("flg"))){
                        JSONArray evaArr=resultObj.getJSONArray("list");
                        for(int i=0;i<evaArr.length();i++){
                            dataList.add(evaArr.getJSONObject(i).toString());
                            // Refreshes after each added record rather than once after the loop.
                            recyclerView.notifyData();
                        }
                    }else{
                        ToastUtils.showToast(AppointArrangeActivity.this, resultObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Appends the following page after the rows already shown. indexPage advances before the
     * request is built, so the first call asks for page 2, and goes back if the request fails.
     */
    private void loadMoreData(){
        indexPage++;
        RequestParams params=new RequestParams(LoginActivity.SERVER_URL +"/app/coachFindStudentCompleteCourse");
        params.addBodyParameter("pageOn","true");
        params.setConnectTimeout(6000);
        params.addBodyParameter("page", ""+indexPage);
        params.addBodyParameter("rows", "2");
        params.addBodyParameter("studentId",studentId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("错误"+ex);
                // Steps the page back so the next load-more attempt asks for the same page again.
                indexPage--;
                recyclerView.notifyData();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj=new JSONObject(result);
                    if("1".equals(resultObj.getString("flg"))){
                        JSONArray evaArr=resultObj.getJSONArray("list");
                        for(int i=0;i<evaArr.length();i++){
                            // Appended after the existing rows, with no clear, so earlier pages
                            // stay in place.
                            dataList.add(evaArr.getJSONObject(i).toString());
                        }
                    }else{
                        ToastUtils.showToast(AppointArrangeActivity.this, resultObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every success path, including a non-"1" flg and a parse failure. In
                // those two cases indexPage stays advanced.
                recyclerView.notifyData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_Button:
                finish();
                break;
        }
    }
    /**
     * Creates a new dialog on each call and keeps it in pDialog so that PDHide can dismiss it.
     * Only setFirstPageData calls this.
     */
    private void pDialogShow(Context context, String msg) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.show();
    }


    /**
     * Does nothing when no dialog exists or it is already hidden. Any exception from dismiss is
     * printed, not thrown.
     */
    private void PDHide() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
