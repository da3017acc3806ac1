/*
 * Settings screen for a coach: shows the stored coach name and photo, and its rows open password
 * change and about screens, clear caches or check for a new version. The version check runs in two
 * steps. updateVersion fetches the server's latest version name and compares it with the installed
 * one, and on a mismatch a dialog offers downLoadVersion. downLoadVersion downloads the package
 * with a progress dialog and opens the installer only after isSignedLikeThisApp matches package
 * name and signatures with the running app. Two dialog fields are kept apart: pDialog covers the
 * check and progressDialog the download. Three preference files are used: "LoginInfo" for the
 * shown name and photo, "sava" for the stored password and "info", which cache clearing wipes.
 */
package com.welvivik.yy.coach.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.data.DealCacheData;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.LYJApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView ib_back;
	private LinearLayout ll_Button;
	private TextView tv_tittle;
	/**
	 * Opened in onCreate before initView; only the cache-clear action writes to it, blanking
	 * "passWord".
	 */
	private SharedPreferences sp_login;
	private ProgressDialog pDialog;
	private DisplayImageOptions options;
	private ProgressDialog progressDialog;

	private LinearLayout ll_password_change;
	private LinearLayout ll_about;
	private ImageView iv_coach_iamge;
	private TextView tv_coach_name;
	private LinearLayout ll_version_Update;
	private LinearLayout ll_del_coach;
	/**
	 * The "info" preferences, cleared entirely by the cache-clear action.
	 */
	private SharedPreferences sPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_setting);
		sp_login = getSharedPreferences("sava", Context.MODE_PRIVATE);
		initView();
		initListener();
	}

	// 设置监听
	private void initListener() {
		ll_Button.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_del_coach.setOnClickListener(this);
		ll_password_change.setOnClickListener(this);
		ll_version_Update.setOnClickListener(this);
	}

	// 初始化控件
	private void initView() {
		ib_back = (ImageView) findViewById(R.id.ib_back);
		iv_coach_iamge = (ImageView) findViewById(R.id.iv_coach_image);
		tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
		ll_version_Update = (LinearLayout) findViewById(R.id.ll_version_Update);
		SharedPreferences sp = getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		// The photo URL joins the server address and the stored "coachPhoto" path with "/"; with
		// no stored path the URL ends in "/".
		BaseActivity.imageLoader.displayImage(
				LoginActivity.SERVER_URL
						+ "/"
						+ sp.getString("coachPhoto", ""),
				iv_coach_iamge, LYJApplication.options);
		tv_coach_name.setText(sp.getString("coachName",
				""));
		ll_del_coach = (LinearLayout) findViewById(R.id.ll_del_coach);
		ib_back.setVisibility(View.VISIBLE);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_tittle.setText("设置");
		ll_about = (LinearLayout) findViewById(R.id.ll_about);

		ll_password_change = (LinearLayout) findViewById(R.id.ll_password_change);
		sPreferences = getSharedPreferences("info", Context.MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_password_change:
			Intent intent = new Intent();
			intent.setClass(this, PasswordChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_about:
			Intent intent2 = new Intent();
			intent2.setClass(this, AboutActivity.class);
			startActivity(intent2);
			break;
		// Cache clearing blanks the saved password, deletes cached images, then clears other
		// stored data. The toast depends only on the image deletion: true shows the success text
		// and false shows the already-cleared text.
		case R.id.ll_del_coach:
			DealCacheData delImageCache = new DealCacheData(this);
			sp_login.edit().putString("passWord", "").commit();
			boolean del = delImageCache.delImageCache();
			if (del) {
				ToastUtils.showToast(this, "清除成功");
			} else {
				ToastUtils.showToast(this, "缓存已经清除");
			}
			delImageCache.delSharedPreferences();
			sPreferences.edit().clear().commit();
			break;
		case R.id.ll_version_Update:
			// The dialog is dismissed by PDHide in the request's onSuccess or onError.
			pDialogShow(this, "正在检查新版本，请稍后...");
			updateVersion();
			break;
		case R.id.ll_Button:
			finish();
			break;
		default:
			break;
		}
	}

	private void updateVersion() {
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ "/app/coachVersionUpdate");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDHide();
				// Uses the bare versionName, unlike AboutActivity's labelled one, so it can be
				// compared directly with the server's value.
				String nowVersion = getVersion();
				// A null reply or one that is not JSON only closes the dialog, and the user sees
				// no message.
				if (result != null) {
					try {
						final JSONObject resultObj = new JSONObject(result);
						String newVersion = resultObj.optString("versionname");
						// Only exact equality counts as current. Any other value, including the
						// empty string optString returns when "versionname" is absent, opens the
						// update dialog. If getVersion also failed, both values are empty and the
						// check reports the app as current.
						if (nowVersion.equals(newVersion)) {
							ToastUtils.showToast(SettingActivity.this, "已是最新版本");
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SettingActivity.this);
							builder.setMessage("发现新版本,确定更新？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The download path is read from the captured reply
													// only when the user confirms.
													String versionUrl = resultObj
															.optString("downloadurl");
													downLoadVersion(versionUrl);
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				PDHide();
				ToastUtils.showToast(SettingActivity.this, "网络错误...");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return version;
	}

	@SuppressLint("SdCardPath")
	private void downLoadVersion(String url) {
		// The server's "downloadurl" value is appended after the server address and "/", so it is
		// treated as a relative path.
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/"
				+ url);
		params.setAutoRename(true);
		// With auto-rename the file may be saved under another name, so onSuccess uses the File it
		// is handed.
		params.setSaveFilePath("/sdcard/Android/通辽预约.apk");
		x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onSuccess(File file) {
				ToastUtils.showToast(SettingActivity.this, "下载成功");
				progressDialog.dismiss();
				if (!isSignedLikeThisApp(file)) {
					ToastUtils.showToast(SettingActivity.this, "安装包校验失败");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void onStarted() {
				// Created here and dismissed in onSuccess or onError. onSuccess depends on
				// onStarted having run first.
				progressDialog = new ProgressDialog(SettingActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("正在下载请稍后...");
				progressDialog.setProgress(0);
				progressDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean arg2) {
				// Both byte counts are cast to int, and the bar's maximum is reset on each
				// progress callback.
				progressDialog.setMax((int) total);
				progressDialog.setProgress((int) current);
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// progressDialog is still null if onStarted never ran, so it is checked before it
				// is dismissed.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(SettingActivity.this, "下载失败！");
			}

			@Override
			public void onFinished() {

			}
		});

	}

	// 检查安装包与当前应用的包名和签名是否一致
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed or carries no signatures, a running app
			// with no signatures, and an archive naming a different package; any exception also
			// yields false.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals requires the same number of signatures with each pair equal in the
			// same order, so an archive signed by an extra or different key fails.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 显示Dialog
	private void pDialogShow(Context context, String message) {
		// Each call creates a new dialog and overwrites pDialog, so PDHide can dismiss only the
		// most recent one.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(message);
		pDialog.show();
	}

	// 隐藏Dialog
	private void PDHide() {
		// Does nothing when no dialog exists or it is already hidden; any exception from
		// dismissing is only logged.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
