/*
 * Settings screen built in initView, which BaseActivity calls. setView binds the views and routes
 * six of them to onClick, and setData fills the name and photo from intent extras, reads the
 * installed version name and opens the "info" and "sava" preferences. The update path runs
 * checkUpdate, then downDialog, then setHttpDown, and finally hasSameSignature before handing the
 * APK to the installer. Cache cleaning runs in TaskCleanCache. Exit posts a notice, blanks the
 * stored password and kills the process. pDialog covers short blocking requests, while
 * progressDialog tracks the download.
 */
package com.welvivik.yy.student.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.admin.activity.SearchTrainningSumActivity;
import com.welvivik.yy.coach.activity.AboutActivity;
import com.welvivik.yy.coach.data.DealCacheData;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.BaseActivity;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MySettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_changepwd;
    private TextView tv_about;
    private TextView tv_clean;
    private TextView tv_update;
    private TextView tv_searchCourse;
    private CircleImageView igv_popho;
    private Button btn_exit;
    private CommonActionBarLayout mActionBarLayout;
    private DisplayImageOptions options;
    /**
     * The library-wide singleton; setData initialises it with a default configuration before
     * displayImage is used.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Opened in setData. "info" supplies studentId and holds password, while sp_login ("sava")
     * holds userName and passWord; onClick and TaskCleanCache depend on setData having run.
     */
    private SharedPreferences sPreferences;
    private SharedPreferences sp_login;
    /**
     * The installed versionName, compared as an exact string with the server's versionname in
     * checkUpdate.
     */
    private String nowVersion;
    /**
     * Created in setHttpDown's onStarted and updated from onLoading. It is separate from pDialog,
     * so a download does not disturb the query dialog.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog pDialog;
    private TextView tv_name;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        // setView must come first because setData writes into tv_name and igv_popho.
        setView();
        setData();
    }

    private void setView() {
        mActionBarLayout = new CommonActionBarLayout(this);
        mActionBarLayout.main_title.setText("设置中心");
        mActionBarLayout.main_left_layout.setVisibility(View.VISIBLE);
        mActionBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        igv_popho=(CircleImageView) findViewById(R.id.set_photo);
        tv_changepwd=(TextView) findViewById(R.id.tv_changepwd);
        tv_searchCourse=(TextView) findViewById(R.id.tv_searchCourse);
        tv_about=(TextView) findViewById(R.id.tv_about);
        tv_clean=(TextView) findViewById(R.id.tv_clean);
        tv_update=(TextView) findViewById(R.id.tv_update);
        btn_exit=(Button) findViewById(R.id.btn_exit);
        tv_name=(TextView)findViewById(R.id.tv_set_name);
        tv_changepwd.setOnClickListener(this);
        tv_searchCourse.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_clean.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    private void setData() {
        String photo_url=getIntent().getStringExtra("photo_url");
        String nameString=getIntent().getStringExtra("name");
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        tv_name.setText(nameString);
        options = ToastUtils.getOptions();
        imageLoader.displayImage(photo_url, igv_popho, options);
        try {
            PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
            nowVersion=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sPreferences=getSharedPreferences("info", MODE_PRIVATE);
        sp_login=getSharedPreferences("sava", MODE_PRIVATE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_searchCourse:
                // A missing studentId falls back to an empty string, which is passed on unchanged
                // as the extra.
                Log.i("tb", "studentId:"+sPreferences.getString("studentId", ""));
                Intent intent=new Intent(this,SearchTrainningSumActivity.class);
                intent.putExtra("studentId",sPreferences.getString("studentId", ""));
                startActivity(intent);       //查询课程
                break;
            case R.id.tv_changepwd:
                startActivity(new Intent(this, ChangePwdActivity.class ));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class ));
                break;
            case R.id.tv_clean:
                // A new task is created on every click, because an AsyncTask instance can be
                // executed only once.
                new TaskCleanCache().execute();
                break;
            case R.id.tv_update:
                checkUpdate();
                break;
            case R.id.btn_exit:
                exitKill();
                break;
            default:
                break;
        }
    }
    private void exitKill() {
        //通知退出
        RequestParams params=new RequestParams(LoginActivity.SERVER_URL+UrlConstant.EXIT_ACTIVITY_URL);
        // The reply is never awaited: every callback is empty, and the process is killed straight
        // after the request is queued.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished(){

            }
        });
        //清除密码信息
        sPreferences.edit().putString("password", "").commit();
        // commit above writes synchronously, so the blanked password is persisted before the
        // process ends.
        killAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /***************************************************** 更新 *******************************************/
    private void checkUpdate() {
        // Stays up until PDialogHide runs in onSuccess or onError.
        proDialogShow(MySettingActivity.this, "正在查询...");
        RequestParams params=new RequestParams(LoginActivity.SERVER_URL+UrlConstant.UPDATE_URL_STRING);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result){
                PDialogHide();
                try {
                    JSONObject obj=new JSONObject(result);
                    int flg=obj.getInt("flg");
                    String msg=obj.getString("msg");
                    // flg 1 means the reply carries desc, downloadurl and versionname; any other
                    // value just toasts msg.
                    if(flg==1){
                        String desc=obj.getString("desc");
                        String downloadurl=obj.getString("downloadurl");
                        String versonname=obj.getString("versionname");
                        // A plain equality check, not an ordering. For example, installed "1.2"
                        // against server "1.1" still offers the download.
                        if(nowVersion.equals(versonname)){
                            ToastUtils.showToast(MySettingActivity.this,"当前版本为最新版本，无需更新");
                        }else {
                            // downloadurl is treated as relative and joined to the server base
                            // with a "/".
                            downDialog(versonname, desc,LoginActivity.SERVER_URL+"/"+downloadurl);
                        }
                    }else {
                        ToastUtils.showToast(MySettingActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                PDialogHide();
                ToastUtils.showToast(MySettingActivity.this,"网络错误...");
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Reuses the login dialog layout. The OK button starts the download and closes the dialog, and
     * Cancel only closes it.
     */
    protected void downDialog(String versonname,String desc,final String downloadurl){
        final Dialog dialog=new Dialog(this,R.style.Dialog);
        View contentView=View.inflate(this, R.layout.item_dialog_login,null);
        TextView login_msg=(TextView) contentView.findViewById(R.id.login_msg);
        TextView login_titile=(TextView) contentView.findViewById(R.id.login_titile);
        Button login_ok=(Button) contentView.findViewById(R.id.login_ok);
        Button login_cancel=(Button) contentView.findViewById(R.id.login_cancel);
        dialog.setContentView(contentView);
        login_titile.setText(versonname+" 版本更新");
        login_msg.setText(desc);
        login_ok.setText("立即更新");
        login_cancel.setText("以后再说");
        login_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setHttpDown(downloadurl);
                dialog.dismiss();
            }
        });
        login_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * onSuccess checks and installs the result File, which xUtils may have renamed from this save
     * path after the server's file name.
     */
    @SuppressLint("SdCardPath") protected void setHttpDown(String downloadurl) {
        RequestParams params=new RequestParams(downloadurl);
        //允许自动重命名下载文件
        params.setAutoRename(true);
        params.setSaveFilePath("/sdcard/Android/通辽预约.apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // The null check covers a success that arrives without onStarted having created
                // the dialog.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The downloaded file is installed only if it passes the package and signer check;
                // otherwise it is deleted.
                if(!hasSameSignature(file)){
                    file.delete();
                    ToastUtils.showToast(MySettingActivity.this,"下载失败！");
                    return;
                }
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uri.fromFile together with the package-archive MIME type hands the file to the
                // system installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(MySettingActivity.this,"下载失败！");
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onWaiting() {
            }
            @Override
            public void onStarted() {
                //添加进度对话框
                progressDialog=new ProgressDialog(MySettingActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载...");
                progressDialog.setProgress(0);
                progressDialog.show();
            }
            @Override
            public void onLoading(long total, long current,
                                  boolean isDownloading) {
                //下载进度
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int)current);
            }
        });
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has the same signer set as the installed app. Any exception yields false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Set comparison ignores order and duplicates: signers [A, B] match [B, A], but [A]
            // does not match [A, B].
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*******************************************清除缓存**************************************************************/
    private void proDialogShow(Context context, String msg){
        // Replaces the pDialog reference each time, and PDialogHide dismisses whichever dialog it
        // points to at that moment.
        pDialog = new android.app.ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.setCancelable(false);
        pDialog.show();
    }
    private void PDialogHide() {
        try {
            if(pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * onPreExecute shows pDialog, doInBackground clears stored data, and onPostExecute hides the
     * dialog. It then toasts a done message when the result is null, or the returned error text
     * otherwise.
     */
    class TaskCleanCache extends AsyncTask<String, Long, String>{
        @Override
        protected void onPreExecute() {
            proDialogShow(MySettingActivity.this, "正在清理缓存...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                DealCacheData cache = new DealCacheData(MySettingActivity.this);
                // Blanks the saved login name and password in "sava".
                sp_login.edit().putString("userName", "").commit();
                sp_login.edit().putString("passWord", "").commit();
                // The boolean from delImageCache decides which of the two toasts is shown.
                if(cache.delImageCache()){
                    ToastUtils.showToast(MySettingActivity.this,"清除成功");
                }else {
                    ToastUtils.showToast(MySettingActivity.this,"缓存已经清除");
                }
                cache.delSharedPreferences();
                // Clears every key in "info", including studentId and password.
                sPreferences.edit().clear().commit();
                // Sleeping one second keeps the dialog up at least that long after the work
                // finishes.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure skips the remaining steps and returns this text, which onPostExecute
                // toasts instead of the success message.
                return "清理失败";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            PDialogHide();
            ToastUtils.showToast(MySettingActivity.this,result==null?"清理完毕":result);
        }
    }

}
