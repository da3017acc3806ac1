/*
 * Shows a paged list of teaching evaluations fetched over HTTP with xUtils, two rows per request.
 * setData resets to page 1, clears mDatas and fills it with each returned JSON row as text.
 * loadMoreData is fired by the list's load-more callback after a 2-second delay and appends the
 * next page. Both methods share mDatas, which is the same list the adapter reads, and index, the
 * current page, and both end with recyclerView.notifyData so the list redraws. Pull-to-refresh
 * reruns setData, and the header button closes the screen.
 */
package com.welvivik.yy.coach.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.TeacherEvaluateAdapter;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//教学评价页面
public class TeacherEvaluateActivity extends Activity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView ib_back;
    private LinearLayout ll_Button;
    /**
     * Holds the dialog from the latest pDialogShow call; each call makes a new one and replaces
     * this reference, and PDHide dismisses only the one held here.
     */
    private ProgressDialog pDialog;
    private RefreshRecyclerView recyclerView;
    //下拉刷新布局
    private SwipeRefreshLayout mSwipeRefreshWidget;
    //加载数据数组
    private List<String> mDatas;
    // recyclerView适配器
    private TeacherEvaluateAdapter mAdapter;
    //获取教学评价
    private String historyGradeUrl= LoginActivity.SERVER_URL+"/app/historyTeachingGrade";
    /**
     * Last page number requested, counted from 1: setData resets it to 1 and loadMoreData raises
     * it by one per request.
     */
    private int index=1;
    /**
     * Created when the activity is constructed and used only to delay each load-more by 2000 ms.
     */
    private Handler handler= new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_evaluate);
        // The list must exist before initView, because initView starts setData and hands this same
        // list to the adapter.
        mDatas = new ArrayList<>();
        initView();
        setListener();
    }



    /**
     * 获取数据
     */
    private void setData() {
        // A refresh always restarts at page 1, so the next load-more asks for page 2.
        index=1;
        //往mDatas中填充数据
        if (NetConnectUTil.getNetworkState(this) == 0) {
            ToastUtils.showToast(this, "请在有网络的情况下查看评价");
        } else {
            pDialogShow(this,"正在加载，请稍后");
            RequestParams params = new RequestParams(historyGradeUrl);
            params.setConnectTimeout(6000);
            params.addBodyParameter("pageOn","true");
            params.addBodyParameter("page", ""+index);
            // Pages are two rows long, the same size loadMoreData requests, so appended pages
            // follow on from the first one.
            params.addBodyParameter("rows","2");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    PDHide();
                    // The list is cleared only once a response arrives, so old rows stay visible
                    // while loading; if the flag is not "1" or parsing fails, the list ends up
                    // empty.
                    mDatas.clear();
                    try {
                        JSONObject resultObj=new JSONObject(result);
                        // A flg of "1" marks success; any other value makes the server's msg text
                        // appear as a toast.
                        if ("1".equals(resultObj.getString("flg"))){
                            JSONArray evaArr = resultObj.getJSONArray("rows");
                            for (int i=0;i<evaArr.length();i++){
                                mDatas.add(evaArr.getJSONObject(i).toString());
                            }
                        }else {
                            ToastUtils.showToast(TeacherEvaluateActivity.this,resultObj.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error or a non-"1" flag, so the list always redraws
                    // with whatever mDatas now holds.
                    recyclerView.notifyData();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    System.out.println("错误"+ex);
                    // On a network error, only the dialog is hidden and a toast is shown; mDatas
                    // and index are left unchanged.
                    PDHide();
                    ToastUtils.showToast(TeacherEvaluateActivity.this, "网络错误，加载失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void setListener() {
        ll_Button.setOnClickListener(this);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_tittle);
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
        tv_title.setText("教练评价");
        ib_back.setVisibility(View.VISIBLE);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.rv_recyclerview);
        //启用加载更多
        //设置脚布局id
        recyclerView.setLoadMoreEnable(true);
        // The footer layout is shown at the end of the list while load-more is enabled.
        recyclerView.setFooterResource(R.layout.item_footer);
        // 设置RecyclerView的样式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //往mDatas中填充数据
        setData();
        //初始化适配器
        mAdapter = new TeacherEvaluateAdapter(this, mDatas);
        // The adapter gets the same list object that setData's callback fills, so rows from a
        // request started before this line still appear once notifyData runs.
        recyclerView.setAdapter(mAdapter);
        //下拉刷新设置
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // The swipe spinner is stopped as soon as the request starts, not when it
                // finishes; the progress dialog shows loading instead.
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });
        //上拉加载设置
        recyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMoreListener() {
                // The next page is requested 2000 ms after the list asks for more.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                    }
                }, 2000);
            }
        });
    }

    private void refreshData() {
        setData();
    }

    private void loadMoreData() {
        // The page number advances only when the request is sent, and goes back if it fails, so
        // the next load asks for the same page again.
        if (NetConnectUTil.getNetworkState(this) == 0) {
            ToastUtils.showToast(this, "请在有网络的情况下查看评价");
            // With no network, index is not advanced, but the list is still redrawn with its
            // unchanged data.
            recyclerView.notifyData();
        } else {
            index++;
            RequestParams params = new RequestParams(historyGradeUrl);
            params.addBodyParameter("pageOn","true");
            params.addBodyParameter("page", ""+index);
            params.addBodyParameter("rows","2");
            params.setConnectTimeout(6000);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultObj=new JSONObject(result);
                        if ("1".equals(resultObj.getString("flg"))){
                            JSONArray evaArr = resultObj.getJSONArray("rows");
                            for (int i=0;i<evaArr.length();i++){
                                // Rows are appended, not replaced: after page 1 and page 2 each
                                // return two rows, mDatas holds four entries in page order.
                                mDatas.add(evaArr.getJSONObject(i).toString());
                            }
                        }else {
                            ToastUtils.showToast(TeacherEvaluateActivity.this,resultObj.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    recyclerView.notifyData();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    System.out.println("错误"+ex);
                    index--;
                    recyclerView.notifyData();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.ll_Button:
                finish();
                break;
        }

    }

    /**
     * 加载条
     * @param context  上下文
     * @param msg      提示信息
     */
    private void pDialogShow(Context context,String msg){
        // A new dialog is built on each call rather than reusing the old one.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.show();
    }

    /***
     * 隐藏加载条
     */
    private void PDHide() {
        // The null check covers calls made before any dialog exists; any exception from dismiss is
        // printed and not rethrown.
        try{
            if(pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
