/*
 * Lists bookable coaches of one kind (operType 0 or 1, chosen with the radio group) and shows the
 * selected coach's schedule in a second list. Both lists come from POSTs to the same coach
 * endpoint. getHttpCoach sends the kind with an empty coachId, fills coachLists, then calls
 * getHttpCoachTwo for the first coach, which fills dataList from that coach's scheduleList. The
 * first load happens lazily in onVisible; later reloads come from the radio group,
 * pull-to-refresh, the retry icon or the static isLoads flag on resume. typeone, coachId and
 * operType are shared by all these paths and hold the current kind and selection.
 */
package com.welvivik.yy.student.fragment.appoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.adapter.CoachNameAdapter;
import com.welvivik.yy.student.adapter.CoachTypeAdapter;
import com.welvivik.yy.student.entity.CoachList;
import com.welvivik.yy.student.fragment.MyLazyFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：预约教练
 */
public class CoachApponts extends MyLazyFragment implements RadioGroup.OnCheckedChangeListener {
    private ListView lv_coashname;
    private CoachNameAdapter coachNameAdapter;
    private ListView lv_coashtype;
    /**
     * Set true by the first lazy load, so onVisible fetches only once per fragment instance.
     */
    private boolean isFirstLoad = false;
    /**
     * Id of the coach whose schedule was last requested, kept as a string because it is sent as a
     * form parameter.
     */
    private String coachId;
    private CoachTypeAdapter coachTypeAdapter;
    private LinearLayout ll_lay_coach;
    private RadioGroup rg_caoch;
    /**
     * Backs coachNameAdapter; the same list object is cleared and refilled, so a notify is enough
     * for the adapter to show each refill.
     */
    private List<CoachList> coachLists = new ArrayList<CoachList>();
    /**
     * Schedule entries of the selected coach, one JSONObject per scheduleList item, backing
     * coachTypeAdapter.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private TextView tv_coach_load;
    private ImageView iv_updates;
    /**
     * Kind sent with every request: 0 from rbt_one, 1 from rbt_three.
     */
    private int operType;
    private RelativeLayout ll_lay_no;
    private SwipeRefreshLayout coachRefresh;
    private ProgressDialog pDialog;
    /**
     * True once onCreateView has bound the views, so onVisible never fetches into unbound lists.
     */
    private boolean isPrePared;
    /**
     * Static, so it is shared by every instance; when true at onResume the coach list is fetched
     * again and the flag cleared.
     */
    public static boolean isLoads = false;
    /**
     * Position of the highlighted coach row; each coach-list fetch resets it to 0 because the
     * first coach's schedule is then requested automatically.
     */
    private int typeone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coach, null);
        initView(view);
        // Set only after initView, so a later onVisible finds the list views ready.
        isPrePared = true;
        refreshData();
        return view;
    }

    private void refreshData() {
        coachRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts after 600 ms, and the spinner is hidden right away without
                // waiting for the answer, which arrives later through getHttpCoach's callback.
                coachRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHttpCoach(operType);
                        coachRefresh.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    private void initView(View view) {
        // Cleared for each new view, so onResume does not add a reload on top of the lazy first
        // load.
        isLoads = false;
        coachRefresh = (SwipeRefreshLayout) view.findViewById(R.id.coachRefresh);
        lv_coashname = (ListView) view.findViewById(R.id.lv_coashname);
        lv_coashtype = (ListView) view.findViewById(R.id.lv_coashtype);
        ll_lay_coach = (LinearLayout) view.findViewById(R.id.ll_laycoach);
        ll_lay_no = (RelativeLayout) view.findViewById(R.id.ll_laynothing);
        rg_caoch = (RadioGroup) view.findViewById(R.id.rg_coach);
        tv_coach_load = (TextView) view.findViewById(R.id.tv_coach_load);
        iv_updates = (ImageView) view.findViewById(R.id.iv_updates);
        rg_caoch.setOnCheckedChangeListener(this);
        iv_updates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is made visible only by getHttpCoach's onError; a click shows the
                // loading text and hides the icon before retrying.
                tv_coach_load.setText("正在加载中...");
                iv_updates.setVisibility(View.INVISIBLE);
                getHttpCoach(operType);
            }
        });
        lv_coashname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // Clicks on the row already shown are ignored. Since typeone is 0 after each
                    // load, clicking the first row sends no request, because its schedule was
                    // already requested.
                    if (typeone != position) {
                        coachNameAdapter.setSelectIem(position);
                        coachNameAdapter.notifyDataSetInvalidated();
                        typeone = position;
                        // Appending "" turns the id into a string, whatever type getCoachId
                        // returns.
                        coachId = coachLists.get(position).getCoachId() + "";
                        getHttpCoachTwo(operType, coachId);
                    }
                } catch (Exception e) {
                    // Failures, such as a position past a list just cleared by notiData, are only
                    // printed.
                    e.printStackTrace();
                }
            }

        });
    }

    /***
     * 联网加载数据状态
     */
    @Override
    protected void onVisible() {
        // isVisible comes from MyLazyFragment; all three conditions must hold, so the load waits
        // for both the view and the first visibility.
        if (isPrePared && isVisible && !isFirstLoad) {
            isFirstLoad = true;
            getHttpCoach(operType);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isLoads) {
            getHttpCoach(operType);
            isLoads = false;
        }
    }

    /***
     * 获取预约教练数据
     */
    private void getHttpCoach(int type) {
        typeone=0;
        RequestParams params = new RequestParams(LoginActivity.SERVER_URL
                + UrlConstant.COACH_URL);
        // Same endpoint and fields as getHttpCoachTwo; here coachId is left empty and the answer
        // is read as the list of coaches.
        params.addBodyParameter("operType", type + "");
        params.addBodyParameter("coachId", "");
        // Only the connection is limited to 5 s.
        params.setConnectTimeout(5 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any answer, even one with flg other than 1, replaces the empty placeholder with
                // the coach layout.
                ll_lay_no.setVisibility(View.GONE);
                ll_lay_coach.setVisibility(View.VISIBLE);
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result);
                JsonObject root = element.getAsJsonObject();
                int flg = root.getAsJsonPrimitive("flg").getAsInt();
                String msg = root.getAsJsonPrimitive("msg").getAsString();
                if (flg == 1) {
                    // onSuccess appends to coachLists, so both lists are emptied, and their views
                    // told, when the answer arrives, not when the request is sent: with two
                    // requests in flight each answer replaces the coaches instead of adding to them.
                    notiData();
                    JsonArray array = root.getAsJsonArray("coachList");
                    for (JsonElement element2 : array) {
                        // Each coachList entry is mapped field by field onto a CoachList.
                        coachLists.add(new Gson().fromJson(element2, CoachList.class));
                    }
                    if (coachLists.size() > 0) {
                        // A new adapter is built for every answer, always over the same coachLists
                        // object.
                        coachNameAdapter = new CoachNameAdapter(getActivity(), coachLists);
                        lv_coashname.setAdapter(coachNameAdapter);
                        coachNameAdapter.notifyDataSetChanged();
                        // The first coach is requested automatically, matching typeone reset to 0
                        // in getHttpCoach.
                        coachId = coachLists.get(0).getCoachId() + "";
                        getHttpCoachTwo(operType, coachId);
                    } else {
                        // No coaches: both lists stay empty and only the toast tells the user.
                        ToastUtils.showToast(
                                getActivity(), "抱歉，暂无可预约教练！");
                        notiData();
                    }
                } else {
                    // flg other than 1: the server's msg is shown and both lists are emptied.
                    notiData();
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                System.out.println("jiejie" + throwable);
                ToastUtils.showToast(getActivity(), "网络错误,加载失败！");
                // This text and the visible retry icon stay until the icon is clicked or another
                // load succeeds.
                tv_coach_load.setText("网络加载失败！");
                iv_updates.setVisibility(View.VISIBLE);
                notiData();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }
    /**
     * Empties both lists and refreshes their views. Each adapter is null until its first
     * successful answer, so a notify can throw NullPointerException. It is caught and printed, and
     * the list is still cleared because clear comes first.
     */
    private void notiData() {
        try {
            coachLists.clear();
            coachNameAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A second try block, so a failure on the coach adapter never skips clearing dataList.
        try {

            dataList.clear();
            coachTypeAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 获取所选教练的排班数据
     */
    protected void getHttpCoachTwo(int type, String Id) {
        // Replaces any dialog still open from an earlier schedule request; it is hidden again in
        // onSuccess or onError.
        proDialogShow(getActivity(), "正在加载...");
        RequestParams params = new RequestParams(LoginActivity.SERVER_URL
                + UrlConstant.COACH_URL);
        params.addBodyParameter("operType", type + "");
        params.addBodyParameter("coachId",Id);
        params.setConnectTimeout(5 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PDialogHide();
                try {
                    // Cleared before parsing, so an error, empty or failed answer never leaves the
                    // previous coach's schedule on screen.
                    dataList.clear();
                    if (coachTypeAdapter != null) {
                        coachTypeAdapter.notifyDataSetChanged();
                    }
                    JSONObject object = new JSONObject(result);
                    int flg = object.getInt("flg");
                    String msg = object.getString("msg");
                    if (flg == 1) {
                        JSONArray jsonArray = object.getJSONArray("coachList");
                        if (jsonArray.length() > 0) {
                            // Only the first entry is read; name, photo and rating are passed to
                            // the adapter along with the schedule.
                            JSONObject object2 = jsonArray.getJSONObject(0);
                            String coachname = object2.getString("coachName");
                            String photo = object2.getString("photo");
                            int gradeScore = object2.getInt("gradeScore");
                            int gradeNum = object2.getInt("gradeNum");
                            // Average rating. Example: gradeScore 14 and gradeNum 3 give 4.666…,
                            // shown as "4.7". gradeNum 0 gives NaN or infinity, which new
                            // BigDecimal rejects with NumberFormatException, so gString stays "".
                            double d =  gradeScore/ (gradeNum * 1.0);
                            String gString = "";
                            try {
                                BigDecimal b = new BigDecimal(d);
                                gString = "" + b.setScale(1, BigDecimal.ROUND_HALF_UP);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONArray array = object2.getJSONArray("scheduleList");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                dataList.add(data);
                            }
                            // Rebuilt for each answer over the same dataList, with the header
                            // values of the coach just loaded.
                            coachTypeAdapter = new CoachTypeAdapter(getActivity(), dataList, coachname, photo, gString);
                            lv_coashtype.setAdapter(coachTypeAdapter);
                        }else {
                            try {
                                // Empty schedule: the notify shows the cleared list. Before any
                                // schedule has loaded the adapter is null, and the exception is
                                // caught.
                                coachTypeAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // dataList was already cleared above, so the schedule list shows empty
                        // along with the message.
                        ToastUtils.showToast(getActivity(), msg);
                    }

                } catch (Exception e) {
                    // JSONException from a missing key lands here; the dialog was already hidden
                    // at the top of onSuccess.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                PDialogHide();
                ToastUtils.showToast(getActivity(), "网络错误！");
                try {
                    // Same null-adapter guard as in notiData; the list is cleared even if the
                    // notify fails.
                    dataList.clear();
                    coachTypeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        });
    }

    /**
     * Leaving the screen cancels nothing; requests already sent still update the lists when they
     * answer.
     */
    @Override
    protected void onInvisible() {

    }

    // rb rd状态改变
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group's current checked id is read, and any id other than the two buttons is
        // ignored.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rbt_one:
                typeone=0;
                operType = 0;
                getHttpCoach(operType);
                break;
            case R.id.rbt_three:
                typeone=0;
                operType = 1;
                getHttpCoach(operType);
                break;
            default:
                break;
        }
    }
    /***
     * 联网加载提示
     */
    private void proDialogShow(Context context, String msg) {
        // Every call replaces pDialog, so PDialogHide dismisses only the most recently created
        // dialog; one still showing for an earlier request is closed first.
        PDialogHide();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.show();
    }
    /**
     * pDialog is null until the first proDialogShow, and dismissing an already closed dialog is
     * skipped by the isShowing check; other failures are only printed.
     */
    private void PDialogHide() {
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
