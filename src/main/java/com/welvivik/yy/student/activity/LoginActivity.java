/*
 * Login screen that fills the username and password fields from the "info" preferences, checks
 * that neither is empty, then posts them to the login endpoint. On flg 1 it copies fields from the
 * studentInfo, studentFinanceStatistics and studentTrainningStatistics objects into static fields
 * of MainActivity and into the preferences. It then calls killAll and starts MainActivity with
 * extra Flag 1. Every other response only shows the server's msg.
 */
package com.welvivik.yy.student.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvivik.yy.R;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.BaseActivity;
import com.welvivik.yy.student.view.CommonActionBarLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private CommonActionBarLayout mBarLayout;
	private EditText edt_name, edt_pwd;
	private Button btn_login;
	private String nameString, passwordString;
	private ProgressDialog pDialog;
	/**
	 * Name of the preferences file that holds the saved credentials and the values written after
	 * login.
	 */
	public static final String INFO_STRING = "info";
	private SharedPreferences sPreferences;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		setView();
		setListener();
		setData();
	}

	/**
	 * view初始化
	 */
	private void setView() {
		// 头部
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("登录");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_name = (EditText) findViewById(R.id.edt_login_name);
		edt_pwd = (EditText) findViewById(R.id.edt_login_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		btn_login.setOnClickListener(this);

	}

	/**
	 * 添加数据
	 */
	private void setData() {
		// Missing keys default to empty strings, so on a first launch both fields stay blank.
		sPreferences = getSharedPreferences(INFO_STRING, MODE_PRIVATE);
		edt_name.setText(sPreferences.getString("name", ""));
		edt_pwd.setText(sPreferences.getString("password", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			nameString = edt_name.getText().toString().trim();
			passwordString = edt_pwd.getText().toString().trim();
			// The values are trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(nameString)) {
				ToastUtils.showToast(LoginActivity.this, "用户名不能为空");
			} else if (TextUtils.isEmpty(passwordString)) {
				ToastUtils.showToast(LoginActivity.this, "密码不能为空");
			} else {
				setHttpLogin(nameString, passwordString);

			}
			break;
		}
	}

	/**
	 * 联网获取登录数据
	 * 
	 * @param name
	 * @param password
	 */
	private void setHttpLogin(final String name, final String password) {
		// The dialog is not cancelable, so it stays up until a callback hides it.
		pDialogShow(LoginActivity.this, "正在登录中...");
		RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.APPLOGIN_URL);
		params.addBodyParameter("username", name);
		params.addBodyParameter("password", password);
		params.setConnectTimeout(5 * 1000);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				pDialogHide();
				// A null result only hides the dialog, with no toast.
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// A missing msg or flg throws JSONException, which shows the network error
						// toast. msg is shown whatever the flag.
						String msg = object.getString("msg");
						int flg = object.getInt("flg");
						ToastUtils.showToast(LoginActivity.this, msg);
						if (flg == 1) {
							// Every getString and getInt below throws on a missing key before
							// commit. In that case the preferences stay unchanged, but
							// MainActivity statics already assigned remain set.
							JSONObject jsonObject = object
									.getJSONObject("studentInfo");

							String photo = com.welvivik.yy.LoginActivity.SERVER_URL + "/"
									+ jsonObject.getString("photo");
							MainActivity.coachGradeScore = object
									.getString("coachGradeScore");
							MainActivity.studentName = jsonObject
									.getString("studentName");
							String studentNo = jsonObject
									.getString("studentNo");
							JSONObject finance = object
									.getJSONObject("studentFinanceStatistics");
							String consume = finance.getString("consumeMoney");
							String surplus = finance.getString("surplusMoney");
							JSONObject training = object
									.getJSONObject("studentTrainningStatistics");
							String nowOrderNo = training
									.getString("nowOrderNo");
							MainActivity.nowCourseId = training
									.getString("nowCourseId");
							MainActivity.subjectName = training
									.getString("subjectName");
							String carType = training.getString("carType");
							MainActivity.studentId = training
									.getString("studentId");
							String totalCourse = training
									.getString("totalCourse");
							// 借车限制
							int schoolMaxUnfinishedCount = training.getInt("schoolMaxUnfinishedCount");
							int schoolMaxLendCount = training.getInt("schoolMaxLendCount");
							int studentUnfinishedCount = training.getInt("studentUnfinishedCount");
							int studentLendCount = training.getInt("studentLendCount");
							SharedPreferences.Editor editor = sPreferences
									.edit();
							editor.putString("name", name);
							editor.putString("password", password);
							editor.putString("carType", carType);
							editor.putString("photo", photo);
							editor.putString("studentNo", studentNo);
							editor.putString("nowOrderNo", nowOrderNo);
							editor.putString("consume", consume);
							editor.putString("surplus", surplus);
							// The stored studentId comes from studentInfo, while
							// MainActivity.studentId above is taken from the training statistics.
							editor.putString("studentId", jsonObject.getString("studentId"));
							editor.putString("schoolId", jsonObject.getString("schoolId"));
							editor.putString("schoolName", jsonObject.getString("schoolName"));
							editor.putString("totalCourse", totalCourse);
							editor.putInt("schoolMaxUnfinishedCount", schoolMaxUnfinishedCount);
							editor.putInt("schoolMaxLendCount", schoolMaxLendCount);
							editor.putInt("studentUnfinishedCount", studentUnfinishedCount);
							editor.putInt("studentLendCount", studentLendCount);
							// commit writes synchronously, so the values are saved before
							// MainActivity starts.
							editor.commit();
							killAll();
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							intent.putExtra("Flag", 1);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(LoginActivity.this, "网络异常，请稍后重试");
					}
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				pDialogHide();
				ToastUtils.showToast(LoginActivity.this, "网络异常，请稍后重试");
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				// Unlike an error, a cancelled request hides the dialog without a toast.
				pDialogHide();
			}
		});
	}

	// 创建进度条对话框
	private void pDialogShow(Context context, String message) {
		// Each call creates a new dialog and replaces the previous reference.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(message);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	// 隐藏进度条对话框
	private void pDialogHide() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
