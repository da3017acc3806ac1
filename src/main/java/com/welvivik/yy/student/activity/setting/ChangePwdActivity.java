/*
 * Password-change form with three fields: the current password, the new one and the new one
 * repeated. verifyListener checks the trimmed inputs locally and only calls modifyAppPwd when all
 * checks pass. modifyAppPwd shows a non-cancelable progress dialog and POSTs oldPwd and newPwd to
 * the URL from changeUrl. The success callback reads "flg" and "msg" from the JSON reply: flg 1
 * clears the form, and msg is toasted in either case. onSuccess and onError both hide the dialog
 * through prrgHide.
 */
package com.welvivik.yy.student.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePwdActivity extends Activity {
    private CommonActionBarLayout mBarLayout;
    /**
     * In order: current password, new password, and the repeat of the new password.
     */
    private EditText edt_currpwd,edt_newpwd,edt_newpwds;
    private Button btn_submit;
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        setView();
    }
    private void setView() {
        mBarLayout = new CommonActionBarLayout(this);
        mBarLayout.main_title.setText("修改密码");
        mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
        mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        edt_currpwd=(EditText) findViewById(R.id.edt_currpwd);
        edt_newpwd=(EditText) findViewById(R.id.edt_newpwd);
        edt_newpwds=(EditText) findViewById(R.id.edt_newpwds);;
        btn_submit=(Button) findViewById(R.id.btn_change_sub);
        btn_submit.setOnClickListener(new verifyListener());
    }

    private class verifyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Trimming makes whitespace-only input count as empty, and the trimmed values are the
            // ones sent to the server.
            String currpwd=edt_currpwd.getText().toString().trim();
            String newpwd1=edt_newpwd.getText().toString().trim();
            String newpwd2=edt_newpwds.getText().toString().trim();
            // Checks run in a fixed order and stop at the first failure: empty current, empty new,
            // empty repeat, then mismatch, then new equal to current.
            if(currpwd.length()<=0){
                ToastUtils.showToast(ChangePwdActivity.this,"请输入原始密码！");
                return;
            }else if(newpwd1.length()<=0){
                ToastUtils.showToast(ChangePwdActivity.this,"请输入新密码！");
                return;
            }else if(newpwd2.length()<=0){
                ToastUtils.showToast(ChangePwdActivity.this,"请再次输入密码！");
                return;
            }else {
                if(newpwd1.equals(newpwd2)){
                    // Reached only when both new entries match. For example, current "abc" with
                    // new "abc" twice shows the same-password toast and sends no request.
                    if(currpwd.equals(newpwd1)){
                        ToastUtils.showToast(ChangePwdActivity.this,"原始密码和新密码不可相同!");
                    }else {
                        modifyAppPwd(currpwd,newpwd1);
                    }
                }else {
                    ToastUtils.showToast(ChangePwdActivity.this,"两次输入的新密码不一致!");
                    return;
                }
            }
        }
    }

    public void modifyAppPwd(String currpwd,String newpwd1){
        // A fresh dialog on each submit. Because it cannot be cancelled, it stays up until
        // prrgHide runs, and onCancelled never calls prrgHide.
        pDialog=new ProgressDialog(ChangePwdActivity.this);
        pDialog.setMessage("正在请求服务器...");
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params=new RequestParams(changeUrl());
        params.addBodyParameter("oldPwd", currpwd);
        params.addBodyParameter("newPwd",newpwd1);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is hidden before parsing, so a malformed reply that throws
                // JSONException still closes it.
                prrgHide();
                System.out.println(result+"修改密码");
                try {
                    JSONObject obj=new JSONObject(result);
                    int flg=obj.getInt("flg");
                    String msg=obj.getString("msg");
                    // Only flg 1 clears the fields; any other value keeps the user's input. msg is
                    // shown either way.
                    if(flg==1){
                        cleanForm();
                    }
                    ToastUtils.showToast(ChangePwdActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                prrgHide();
                ToastUtils.showToast(ChangePwdActivity.this,"请求服务器失败");
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Built from the shared server base URL plus the password path on every call; protected, so a
     * subclass can override it.
     */
    protected String changeUrl() {
        return LoginActivity.SERVER_URL+UrlConstant.CHANGEPWD_URL;
    }
    /**
     * Covers being called before any dialog exists or after it is already gone. Exceptions from
     * dismiss are logged, not rethrown.
     */
    private void prrgHide() {
        try {
            if(pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void cleanForm() {
        edt_currpwd.setText("");
        edt_newpwd.setText("");
        edt_newpwds.setText("");
    }
}
