/*
 * Hosts the student app's four tabbed fragments under one RadioGroup and decides at start-up which
 * tab shows and whether to log in again. setView reads the launch Flag and saved credentials; with
 * Flag 0 and both present it calls setHttpFor, whose success sets isLogin, caches profile and
 * statistics in the "info" preferences and static fields, and starts push registration through
 * XGInit. XGInit's callback hands the device token to onTokenReviced for upload. Tab changes go
 * through onCheckedChanged, which under Flag 0 blocks tabs 1 and 3 until login has succeeded.
 * EventBus delivers PushTextMessage events to onMessageReviced, which shows them as dialogs.
 */
package com.welvivik.yy.student.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.yy.R;
import com.welvivik.yy.student.fragment.AppointmentFragment;
import com.welvivik.yy.student.fragment.HomeFragment;
import com.welvivik.yy.student.fragment.MapFragment;
import com.welvivik.yy.student.fragment.PersonalFragment;
import com.welvivik.yy.student.utils.PushTextMessage;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.BaseActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tabs in RadioGroup order: 0 home, 1 appointment, 2 map, 3 personal. onCheckedChanged uses
     * these positions both as list indices and as RadioGroup child positions when it restores the
     * previous check.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private RadioGroup mGroup;
    /**
     * currentTabIndex is the tab now shown and index is the tab just picked in onCheckedChanged;
     * both start at 0, matching the home fragment that setView adds for Flag 0 and 1.
     */
    private int currentTabIndex, index;
    /**
     * Launch mode from the intent extra "Flag": 0 auto-logs in with saved credentials and gates
     * tabs, 1 starts push registration without a login, and any other value opens on tab 1.
     */
    private int Flag = 0;
    private SharedPreferences sPreferences;
    private String name, password;
    /**
     * Static copies filled from the login response so other classes can read them; they stay null
     * until a login in setHttpFor succeeds.
     */
    public static String studentName, nowCourseId, subjectName, coachGradeScore, studentId;
    private String token;
    /**
     * Set only by a login response with flg 1; onCheckedChanged reads it to allow the appointment
     * and personal tabs.
     */
    private boolean isLogin = false;
    /**
     * Set once the view is built; onMessageReviced shows push dialogs only while this is true.
     */
    private boolean isLoad = false;
    /**
     * Created in XGInit and filled by whichever push registration callback runs, then sent with
     * sendToTarget.
     */
    private Message message = null;
    private boolean isDispaly = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        setView();
        isLoad = true;
        // Subscribes onMessageReviced to EventBus events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
    }


    private void setView() {
        Flag = getIntent().getIntExtra("Flag", 0);
        // Credentials come from the private "info" preferences; a missing key gives an empty
        // string, which both skips the auto-login and later triggers the login prompt.
        sPreferences = getSharedPreferences("info", MODE_PRIVATE);
        name = sPreferences.getString("name", "");
        password = sPreferences.getString("password", "");
        // All four fragments are created up front but only the starting one is added; the others
        // are added on first selection in onCheckedChanged.
        fragments.add(new HomeFragment());
        fragments.add(new AppointmentFragment());
        fragments.add(new MapFragment());
        fragments.add(new PersonalFragment());
        mGroup = (RadioGroup) findViewById(R.id.home_tab_rg);
        if (Flag == 0) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
                // Login is asynchronous, so the home tab is shown at once and isLogin turns true
                // only later, when the response arrives.
                setHttpFor(name, password);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.home_tab_content, fragments.get(0)).commit();

        } else if (Flag == 1) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_tab_content, fragments.get(0)).commit();
            XGInit();
        } else {
            ((RadioButton) findViewById(R.id.home_tab_two)).setChecked(true);
            // The radio button is checked before the listener is attached at the end of setView,
            // so onCheckedChanged does not fire and currentTabIndex has to be set by hand.
            currentTabIndex = 1;
            getSupportFragmentManager().beginTransaction().add(R.id.home_tab_content, fragments.get(1)).commit();
        }
        // Attached last so the initial checks above do not run the tab-switch logic.
        mGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Posts the saved username and password to the login endpoint with a 3-second connect timeout.
     * Only a response whose "flg" is 1 marks the user logged in and caches data; any other flg, a
     * missing JSON key or a network error leaves isLogin false, so gated tabs keep prompting.
     */
    private void setHttpFor(String name, String password) {
        RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.APPLOGIN_URL);
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", password);
        params.setConnectTimeout(3000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println(result);
                try {
                    JSONObject object = new JSONObject(result);
                    int flg = object.getInt("flg");

                    if (flg == 1) {
                        isLogin = true;
                        // Push registration starts before the profile fields are parsed, so it
                        // runs even if a later lookup throws.
                        XGInit();
                        JSONObject jsonObject = object.getJSONObject("studentInfo");
                        // Stored as a full address built from the server base and the returned
                        // relative path, e.g. path "img/a.jpg" becomes SERVER_URL + "/img/a.jpg".
                        String photo = com.welvivik.yy.LoginActivity.SERVER_URL + "/" + jsonObject.getString("photo");
                        studentName = jsonObject.getString("studentName");


                        String studentNo = jsonObject.getString("studentNo");


                        JSONObject finance = object.getJSONObject("studentFinanceStatistics");
                        String consume = finance.getString("consumeMoney");
                        String surplus = finance.getString("surplusMoney");

                        JSONObject training = object.getJSONObject("studentTrainningStatistics");
                        nowCourseId = training.getString("nowCourseId");
                        String nowOrderNo = training.getString("nowOrderNo");
                        subjectName = training.getString("subjectName");

                        String carType = training.getString("carType");
                        studentId = training.getString("studentId");
                        String totalCourse = training.getString("totalCourse");

                        int schoolMaxUnfinishedCount = training.getInt("schoolMaxUnfinishedCount");
                        int schoolMaxLendCount = training.getInt("schoolMaxLendCount");

                        int studentUnfinishedCount = training.getInt("studentUnfinishedCount");
                        int studentLendCount = training.getInt("studentLendCount");

                        coachGradeScore = object.getString("coachGradeScore");

                        // Nothing is written unless every field above parsed; if any getString or
                        // getInt throws, the empty catch swallows it, while isLogin and the static
                        // fields already set keep their values.
                        SharedPreferences.Editor editor = sPreferences.edit();
                        editor.putString("carType", carType);
                        editor.putString("photo", photo);
                        editor.putString("studentNo", studentNo);
                        editor.putString("nowOrderNo", nowOrderNo);
                        editor.putString("consume", consume);
                        editor.putString("surplus", surplus);
                        editor.putString("totalCourse", totalCourse);

                        editor.putInt("schoolMaxUnfinishedCount", schoolMaxUnfinishedCount);
                        editor.putInt("schoolMaxLendCount", schoolMaxLendCount);
                        editor.putInt("studentUnfinishedCount", studentUnfinishedCount);
                        editor.putInt("studentLendCount", studentLendCount);
                        editor.commit();
                    }

                } catch (Exception e) {


                }
            }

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


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is read back from the group, so the parameter value is not used.
        checkedId = group.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.home_tab_one:
                index = 0;
                break;
            case R.id.home_tab_two:
                index = 1;
                break;
            case R.id.home_tab_three:
                index = 2;
                break;
            case R.id.home_tab_four:
                index = 3;
                break;
            // An unknown id leaves index at its previous value, so no fragment switch happens when
            // that equals currentTabIndex.
            default:
                break;
        }

        // Gating applies only in launch mode 0; other modes allow every tab.
        if (Flag == 0) {
            //未保存账号密码或登录未成功时，提示前往登录
            if ((index == 1 || index == 3)) {
                // Restoring the previous check re-enters this method with the old tab, where index
                // equals currentTabIndex so no transaction runs; the return then stops the outer
                // call.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    ((RadioButton) group.getChildAt(currentTabIndex)).setChecked(true);
                    setDialog("友情提示", "亲，该功能需要登录，是否前往登录？");
                    return;
                } else {
                    // Credentials exist but no login response with flg 1 has arrived, so the same
                    // revert-and-prompt is used with a different message.
                    if (!isLogin) {
                        ((RadioButton) group.getChildAt(currentTabIndex)).setChecked(true);
                        setDialog("登录失败", "亲，登录失效。是否前往登录？");
                        return;
                    }
                }
            }
        }

        // Hide/show keeps each added fragment alive so its state survives tab changes; a fragment
        // is added only the first time it is selected.
        if (currentTabIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments.get(currentTabIndex));
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.home_tab_content, fragments.get(index));
            } else {
                // Showing a hidden fragment does not run its onResume, so it is called directly to
                // let the tab refresh.
                fragments.get(index).onResume();
            }
            transaction.show(fragments.get(index)).commit();
        }
        // Updated even when no switch happened, which keeps it in step after the revert re-entry
        // above.
        currentTabIndex = index;
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0L;

    private void setDialog(String tittle, String msg) {

        // Builds a two-button prompt from item_dialog_login; OK opens the login screen and both
        // buttons dismiss it.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View view = View.inflate(this, R.layout.item_dialog_login, null);
        TextView itme_message = (TextView) view.findViewById(R.id.login_msg);
        TextView item_title = (TextView) view.findViewById(R.id.login_titile);
        itme_message.setText(msg);
        item_title.setText(tittle);
        Button item_ok = (Button) view.findViewById(R.id.login_ok);
        Button item_cancel = (Button) view.findViewById(R.id.login_cancel);
        dialog.setContentView(view);
        item_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The unqualified LoginActivity is this package's class, not
                // com.welvivik.yy.LoginActivity, which is used only for SERVER_URL.
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                dialog.dismiss();
            }
        });
        item_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //按两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime 0 a press at t=10000 shows the toast and sets exitTime 10000;
            // a press at 11500 is within 2000 ms and exits, while one at 12500 shows the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //2s内按下两次back键就退出应用程序
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            // Keys other than a back press go to the default handling, and their result is
            // returned.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static handler holding the activity weakly so a pending registration message does not keep
     * it alive; it only logs the message text.
     */
    private static class HandlerExtension extends Handler {
        WeakReference<MainActivity> mActivity;

        HandlerExtension(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new MainActivity();
            }

            if (msg != null) {

                Log.d("TPush", msg.obj.toString());
                System.out.println("ddd" + msg.obj.toString());
            }
        }
    }

    /**
     * 注册信鸽推送
     */
    private void XGInit() {
        // 开启logcat输出，方便debug，发布时请关闭
        XGPushConfig.enableDebug(this, true);

        // 注册接口
        final Handler handler = new HandlerExtension(MainActivity.this);
        // One Message is obtained up front and filled by whichever callback runs, success or
        // failure.
        message = handler.obtainMessage();
        // 使用带callback的版本，以便知道注册是否成功
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                token = "" + data;
                message.obj = "+++ register push sucess. token:" + data;
                message.sendToTarget();
                // Only a non-empty token is passed on for upload.
                if (!TextUtils.isEmpty(token)) {
                    onTokenReviced(token);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("jiejie", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                message.obj = "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:" + msg;
                message.sendToTarget();
            }
        });

    }

    /**
     * 接收到device Token后调用
     */
    protected void onTokenReviced(String token) {
        //将token上传到服务器
        RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.TOKEN_URL_STRING);
        // Posts the token with appOS "android" and a 5-second connect timeout; the response is
        // only printed and errors are ignored, so the upload is not retried.
        params.addBodyParameter("appOS", "android");
        params.addBodyParameter("token", token);

        params.setConnectTimeout(5000);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                System.out.println("ddd" + result);
            }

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


    @Subscribe
    public void onMessageReviced(PushTextMessage pushTextMessage) {

        // Events that arrive before initView has finished are dropped.
        if (pushTextMessage != null) {
            if (isLoad) {
                showAlertDialog(MainActivity.this, pushTextMessage);

            }
        }
    }

    /**
     * Shows the push title and content in a dialog that an outside tap cannot close; its single
     * button opens MyRecordActivity only when the custom command is "signOut" and closes the
     * dialog in every case.
     */
    private void showAlertDialog(Context context, PushTextMessage pushMessage) {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.item_dialog_app, null);
        dialog.setContentView(view);
        TextView tv_message = (TextView) view.findViewById(R.id.item_app_msg);
        TextView tv_titile = (TextView) view.findViewById(R.id.item_app_titile);
        Button btn_cancel = (Button) view.findViewById(R.id.item_app_know);

        tv_titile.setText(pushMessage.getTitle());
        tv_message.setText(pushMessage.getContent());
        // The command is read once when the dialog is built and captured by the click listener.
        final String cmd = pushMessage.getCustomContent().getCmd();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里做跳转操作
                if (cmd.equals("signOut")) {
                    startActivity(new Intent(MainActivity.this, MyRecordActivity.class));
                }

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True between onStart and onStop.
        isDispaly = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isDispaly = false;
    }

}
