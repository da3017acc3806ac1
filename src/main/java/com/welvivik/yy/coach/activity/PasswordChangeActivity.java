package com.welvivik.yy.coach.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.util.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The coach's password change, the same form and checks as the student's ChangePwdActivity.
 */
public class PasswordChangeActivity extends Activity {
	private CommonActionBarLayout mBarLayout;
	private EditText edt_currpwd, edt_newpwd, edt_newpwds;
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
		edt_currpwd = (EditText) findViewById(R.id.edt_currpwd);
		edt_newpwd = (EditText) findViewById(R.id.edt_newpwd);
		edt_newpwds = (EditText) findViewById(R.id.edt_newpwds);
		btn_submit = (Button) findViewById(R.id.btn_change_sub);
		btn_submit.setOnClickListener(new verifyListener());
	}

	private class verifyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String currpwd = edt_currpwd.getText().toString().trim();
			String newpwd1 = edt_newpwd.getText().toString().trim();
			String newpwd2 = edt_newpwds.getText().toString().trim();
			if (currpwd.length() <= 0) {
				ToastUtils.showToast(PasswordChangeActivity.this, "请输入原始密码！");
			} else if (newpwd1.length() <= 0) {
				ToastUtils.showToast(PasswordChangeActivity.this, "请输入新密码！");
			} else if (newpwd2.length() <= 0) {
				ToastUtils.showToast(PasswordChangeActivity.this, "请再次输入密码！");
			} else if (!newpwd1.equals(newpwd2)) {
				ToastUtils.showToast(PasswordChangeActivity.this, "两次输入的新密码不一致!");
			} else if (currpwd.equals(newpwd1)) {
				ToastUtils.showToast(PasswordChangeActivity.this, "原始密码和新密码不可相同!");
			} else {
				modifyAppPwd(currpwd, newpwd1);
			}
		}
	}

	public void modifyAppPwd(String currpwd, String newpwd1) {
		pDialog = new ProgressDialog(PasswordChangeActivity.this);
		pDialog.setMessage("正在请求服务器...");
		pDialog.setCancelable(false);
		pDialog.show();
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.passwordChangeUrl);
		params.addBodyParameter("oldPwd", currpwd);
		params.addBodyParameter("newPwd", newpwd1);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				prrgHide();
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("flg") == 1) {
						cleanForm();
					}
					ToastUtils.showToast(PasswordChangeActivity.this, obj.getString("msg"));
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
				ToastUtils.showToast(PasswordChangeActivity.this, "请求服务器失败");
			}
			@Override
			public void onFinished() {
			}
		});
	}

	private void prrgHide() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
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
