/*
 * Builds the side-menu panel. When its view is created, the fragment inflates the layout, binds
 * the widgets and fills the coach photo, name and subject from the "LoginInfo" preferences. Every
 * menu tap then goes through one onClick switch: three rows open other activities and one starts a
 * DownLoadData fetch. The exit row asks for confirmation, clears the stored password, sends a
 * logout request when a network is present, and finishes the host activity. The version label is
 * filled from the package manager while the widgets are bound.
 */
package com.welvivik.yy.coach.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.SettingActivity;
import com.welvivik.yy.coach.activity.TeacherInfoActivity;
import com.welvivik.yy.coach.activity.TeachingHistoryActivity;
import com.welvivik.yy.coach.data.DownLoadData;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.common.LYJApplication;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 侧滑菜单的fragment
 *
 */
public class LeftFragment extends Fragment implements View.OnClickListener{
    private TextView tv_version;
    private TextView tv_coach_name;
    private TextView tv_subject;
    private TextView tv_user_info;
    private TextView tv_teaching_info;
    private TextView tv_setting;
    private TextView tv_data_change;
    private TextView tv_back_app;
    private ImageView iv_coach_img;
    private View view;
    /**
     * Opened in setData from the "LoginInfo" file; any missing key falls back to an empty string,
     * so the header shows blanks instead of failing.
     */
    private SharedPreferences sp;
    /**
     * Opened only in the exit dialog, on the separate "sava" preferences file, where the saved
     * password is blanked.
     */
    private SharedPreferences sp_login;
    /**
     * Appended to LoginActivity.SERVER_URL for the logout request; it holds the same path as
     * UrlConstant.outLogin_url.
     */
    private String outLogin_url = "/app/appCoachLogout";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because initView looks up every widget through it, so this
        // assignment must come before initView.
        view = inflater.inflate(R.layout.fragment_left, container, false);
        // Order matters: setData and initListener use the widget fields that initView assigns, so
        // calling either one first would throw a NullPointerException.
        initView();
        setData();
        initListener();
        return view;
    }

    /**
     * Only the five menu rows get this fragment as their listener; the photo, name, subject and
     * version views only display data.
     */
    private void initListener() {
        tv_user_info.setOnClickListener(this);
        tv_teaching_info.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_data_change.setOnClickListener(this);
        tv_back_app.setOnClickListener(this);
    }

    private void initView() {
        iv_coach_img = (ImageView) view.findViewById(R.id.iv_coach_img);
        tv_coach_name = (TextView) view.findViewById(R.id.tv_coach_name);
        tv_subject = (TextView) view.findViewById(R.id.tv_subject);
        tv_user_info = (TextView) view.findViewById(R.id.tv_user_info);
        tv_teaching_info = (TextView) view.findViewById(R.id.tv_teaching_info);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_data_change = (TextView) view.findViewById(R.id.tv_data_change);
        tv_back_app = (TextView) view.findViewById(R.id.tv_back_app);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        // getVersion needs a Context, which is available here because onCreateView runs after the
        // fragment is attached.
        tv_version.setText(getVersion());
    }

    private void setData(){
        sp =  getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        // The photo URL is the server base, a slash, then the stored coachPhoto path; with no
        // stored path the request URL ends in a bare slash.
        BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL+"/"+sp.getString("coachPhoto",""), iv_coach_img, LYJApplication.options);
        tv_coach_name.setText(sp.getString("coachName",""));
        tv_subject.setText(sp.getString("subjectLimit",""));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here matches no case and the tap does nothing.
        switch (v.getId()){
            case R.id.tv_user_info:
                getActivity().startActivity(new Intent(getActivity(), TeacherInfoActivity.class));
                break;
            case R.id.tv_teaching_info://历史教学记录
                getActivity().startActivity(new Intent(getActivity(), TeachingHistoryActivity.class));
                break;
            case R.id.tv_data_change://数据更新
                // Each tap builds a fresh DownLoadData and calls getData on it; nothing is kept
                // between taps.
                DownLoadData data = new DownLoadData(getActivity());
                data.getData();
                break;
            case R.id.tv_setting:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.tv_back_app://退出

                // Exit happens only after the user confirms in this dialog; the negative button
                // just closes it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage("确认退出？");
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The password is blanked before the network check, so it is cleared on
                        // both the offline and online paths; commit writes it synchronously.
                        sp_login = getActivity().getSharedPreferences("sava", Context.MODE_PRIVATE);
                        sp_login.edit().putString("passWord","").commit();
                        // When offline, the host activity is finished at once and no logout
                        // request is sent.
                        if (NetConnectUTil.getNetworkState(getActivity())== NetConnectUTil.NETWORN_NONE) {
                            getActivity().finish();
                        }else {
                            RequestParams params = new RequestParams(LoginActivity.SERVER_URL + outLogin_url);
                            // The logout GET is asynchronous, and its callbacks only log a success
                            // body, so its result never changes what happens next.
                            x.http().get(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.i("tb",result);
                                }

                                @Override
                                public void onError(Throwable throwable, boolean b) {

                                }

                                @Override
                                public void onCancelled(CancelledException e) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                            // The activity is finished right after the request is queued, without
                            // waiting for onSuccess or onError.
                            getActivity().finish();
                        }
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog mDialog = dialog.create();
                mDialog.show();
                break;
        }

    }

    /**
     * Returns "版本号：" followed by the package versionName; any exception is printed and an empty
     * string is returned, which leaves the label blank.
     */
    public String getVersion(){
        String version = "";
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(),0);
            version = info.versionName;
            return "版本号："+version;
        } catch (Exception e) {
            e.printStackTrace();
            return version ;
        }
    }

    /**
     * Evaluated once when the class loads: the external storage root followed by
     * "/imageloader/Cache/".
     */
    public static String SDPATH = Environment.getExternalStorageDirectory()+"/imageloader/Cache/";
}
