/*
 * Hosts the coach's main screen: a drag-out side menu beside a home fragment, plus startup work.
 * onCreate adds both fragments, registers with the push service, wires the menu drag and button,
 * and subscribes to EventBus for push messages. It also asks the server for the current app
 * version and, when the network state is non-zero, re-posts sign-in/out records queued in the
 * "Image" preferences. The push token is uploaded once registration succeeds. A version mismatch
 * opens a dialog whose confirm button downloads the package, checks its package name and
 * signatures against the running app, and only then opens the installer.
 */
package com.welvivik.yy.coach.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.entity.PushTextMessage;
import com.welvivik.yy.coach.fragment.HomeFragment;
import com.welvivik.yy.coach.fragment.LeftFragment;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.DragLayout;
import com.welvivik.yy.common.DragLayout.OnDragStatusChangeListener;
import com.welvivik.yy.common.MyListLinearLayout;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("NewApi") public class TeacherMainActivity extends FragmentActivity  {

	private static final int SCANNIN_GREQUEST_CODE = 1;

	private ImageView left_Button;
	private LinearLayout ll_Button;
	private DragLayout mDragLayout;
	private ProgressDialog progressDialog;
	/**
	 * Holds "imageIds", a comma-separated list of pending record ids, and "imageContent", a JSON
	 * object that maps each id to that record's fields.
	 */
	private SharedPreferences sp_image;
	
	/**
	 * Set in onCreate before EventBus registration; push messages are shown only while it is true.
	 */
	private boolean isLoad=false;
	/**
	 * Filled by the push registration success callback and then sent to the server.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_main);
		Context context =getApplicationContext();
		XGPushManager.registerPush(context);
		
		sp_image = getSharedPreferences("Image", MODE_PRIVATE);
		String imageIds = sp_image.getString("imageIds", "");
		
		isLoad=true;
		initView();
		XGInit();
		setData();
		
		// Paired with the unregister in onDestroy; without this call onMessageReviced is never
		// invoked.
		EventBus.getDefault().register(TeacherMainActivity.this);//注册事件   
		
		updateVersion();
		
		// Queued records are re-posted only when the id list is non-empty and the network state is
		// non-zero.
		if(!"".equals(imageIds)&&NetConnectUTil.getNetworkState(TeacherMainActivity.this)!=0){
			sendImages();
		}
	}
	
	private void sendImages(){
		// Each id in the list must also be a key in imageContent. getJSONObject throws otherwise,
		// and the catch then ends the loop, so later ids are not sent on this pass.
		String[] arrIds = sp_image.getString("imageIds", "").split(",");
		try {
			JSONObject imageObj = new JSONObject(		sp_image.getString("imageContent", ""));
			for(int i=0;i<arrIds.length;i++){			
				JSONObject idsObj = imageObj.getJSONObject(arrIds[i]);
				String bookId =  idsObj.optString("bookId");
				String studentId =  idsObj.optString("studentId");
				String scheduleId =  idsObj.optString("scheduleId");
				String signInPhoto =  idsObj.optString("signInPhoto");
				String signInTime = idsObj.optString("signInTime");
				String  signOutPhoto =	idsObj.optString("signOutPhoto");
				String signOutTime = idsObj.optString("signOutTime");	
				// One POST per record. Each success removes only its own record, so a failed post
				// stays queued for a later onCreate.
				sendImageHttp(bookId,studentId,scheduleId,signInPhoto,signInTime,signOutPhoto,signOutTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void sendImageHttp(String bookId, String studentId, String scheduleId, 
			String signInPhoto, String signInTime, String signOutPhoto, String signOutTime){
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ "/app/saveBookingTrainningSignInOut");
		// 6000 ms connect timeout. An error or timeout reaches the empty onError and leaves the
		// record in the preferences.
		params.setConnectTimeout(6000); // 设置6秒超时
		params.addBodyParameter("signInTime", signInTime);
		params.addBodyParameter("signInPhoto",signInPhoto);
		params.addBodyParameter("signOutTime", signOutTime);
		params.addBodyParameter("signOutPhoto", signOutPhoto);
		params.addBodyParameter("bookId",bookId);
		params.addBodyParameter("studentId",studentId);
		params.addBodyParameter("scheduleId",scheduleId);
		// appOS is fixed to "android", the same value the token sync sends.
		params.addBodyParameter("appOS", "android");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				// Only this record's id and content are cleared. The others stay pending until their
				// own upload is answered.
				String ids = ("," + sp_image.getString("imageIds", "")).replace("," + bookId + ",", ",");
				sp_image.edit().putString("imageIds", ids.substring(1)).commit();
				try {
					JSONObject imageObj = new JSONObject(sp_image.getString("imageContent", ""));
					// imageContent is read again here, so the removal builds on whatever other
					// callbacks have already committed.
					imageObj.remove(bookId);
					sp_image.edit().putString("imageContent", imageObj.toString()).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * @Description:前台初始化信鸽推送
	 */
	private Message message ;
	private void XGInit(){
		// Turns on debug logging in the push SDK for this context.
		XGPushConfig.enableDebug(this, true);
	  	Context context=getApplicationContext();
	  	Handler handler = new HandlerExtension(TeacherMainActivity.this);
	  	message = handler.obtainMessage();
	  	XGPushManager.registerPush(context, new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				// The token is kept as a string and passed straight to onTokenReviced, which posts
				// it to the server.
				token=""+data ;
				message.obj = "+++ register push sucess. token:" + data;
				message.sendToTarget();
				onTokenReviced(token);
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {

				message.obj = "+++ register push fail. token:"  + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg;
                message.sendToTarget();
			}
		});
	}
	/**
	 * @param token
	 * @Description:把此设备的token上传给后台
	 */
	protected void onTokenReviced(String token) {

		// Posts appOS and the token to the coach token sync endpoint. Success does nothing, and an
		// error is only printed.
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL+"/app/syncAppCoachToken");
    	//设置参数 
    	params.addBodyParameter("appOS","android");
    	params.addBodyParameter("token",token);
	    
		x.http().post(params, new CommonCallback<String>() {
			
	        @Override 
	        public void onSuccess(String result) {
	        }
	 
	        @Override 
	        public void onError(Throwable ex, boolean isOnCallback) {
	        	System.out.println("ddd"+ex);
	        }
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
	      }); 
		
	}

	/**
	 * @Description: 设置左拉菜单与内容页的关系，左拉菜单打开时，内容页显示
	 */
	private void setData(){
		left_Button = (ImageView)findViewById(R.id.left_Button);
		ll_Button = (LinearLayout)findViewById(R.id.ll_Button);
		left_Button.setVisibility(View.VISIBLE);
		mDragLayout = (DragLayout) findViewById(R.id.dl_sts);
		MyListLinearLayout mLayout = (MyListLinearLayout) findViewById(R.id.fl_st_menus);
		// The menu layout receives the DragLayout reference before the drag listener is attached.
		mLayout.setDraglayout(mDragLayout);
		mDragLayout.setDragStatusListener(new OnDragStatusChangeListener() {
			
			@Override
			public void onOpen() {

			}
			
			@Override
			public void onDraging(float percent) {
				// The menu icon fades as the menu is pulled out. At percent 0.25 its alpha is
				// 0.75, and at 1.0 it is fully transparent.
				ViewHelper.setAlpha(left_Button, 1.0f - percent);

			}
			
			@Override
			public void onClose() {
			}
		});
		
		ll_Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Tapping the header row opens the side menu without a drag.
				mDragLayout.open(true);
			}

		});
	}

	/**
	 * @Description:为内容页加载Fragment
	 */
	private void initView() { 

		HomeFragment homeFragment = new HomeFragment();
		// Each fragment goes into its own container in its own committed transaction: the home
		// page in fl_st_contents, the side menu in fls.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_st_contents, homeFragment).show(homeFragment).commit(); 
		
		LeftFragment leftFragment = new LeftFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fls, leftFragment).show(leftFragment).commit(); 
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	}

	private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of Back is handled here; other keys and actions fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two Back presses within 2000 ms exit the app. Because exitTime starts at 0, the
			// first press always shows the hint and stamps the time. A second press 1500 ms later
			// finds 1500 not above 2000, so the activity finishes and System.exit(0) ends the
			// process.
			if ((System.currentTimeMillis() - exitTime) > 2000) { 
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the press, so the default Back handling does not finish the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(TeacherMainActivity.this);
	}
	
	/**
	 * 接收信鸽推送过来的消息
	 */
	@Subscribe
	public void onMessageReviced(final PushTextMessage message) {

		if (isLoad) {
			// The event can arrive on whichever thread posted it, so the dialog is built on the UI
			// thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(message != null){
						// A new BaseActivity is created only to call its dialog helper, with this
						// activity as the first argument.
						new BaseActivity().showAlertDialog(TeacherMainActivity.this, message);
					}
				}
			});
		}
	}
	
	/**
	 * @Description:从后台获取最新的版本号并和本地版本号对比实现更新
	 */
	private void updateVersion(){
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL+"/app/coachVersionUpdate");
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}
			@Override
			public void onFinished() {

			}
			@Override
			public void onSuccess(String result) {
				// getVersion returns "" if the package lookup fails.
				String nowVersion = getVersion();
				if (result != null) {
					try {
						JSONObject resultObj = new JSONObject(result);
						String newVersion = resultObj.optString("versionname");
						// versionname uses optString, so a missing value gives "". desc and
						// downloadurl use getString, so a reply lacking either one throws and no
						// dialog is shown.
						String desc = resultObj.getString("desc");
						String downloadurl = resultObj.getString("downloadurl");
						// Any difference in the version name opens the dialog, because versions
						// are compared only as strings with no ordering. A local "1.2" against a
						// server "1.1" prompts just as "1.3" would.
						if (!nowVersion.equals(newVersion)) {
							downDialog(newVersion,desc,downloadurl);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			
			}
		});
	
	}
	
	
	/**
 * @return
 * @Description: 获取现在使用APP的版本号
 */
public String getVersion() {
      String versionName = "";
      try {
          // --get the package info--  
         PackageManager manager = this.getPackageManager();
          // Flag 0 requests the basic package info, which includes versionName.
          PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
          versionName = info.versionName;   
      } catch (Exception e) {
          e.printStackTrace();
      }
      return versionName;
   
}
	
	
	protected void downDialog(String versonname,String desc,final String downloadurl) {
    	// Reuses the item_dialog_login layout, with its title and button labels replaced for the
    	// update prompt.
    	final Dialog dialog  =  new Dialog(TeacherMainActivity.this,R.style.Dialog);
    	
    	View v = View.inflate(TeacherMainActivity.this, R.layout.item_dialog_login, null);
    	TextView msg = (TextView) v.findViewById(R.id.login_msg);
    	TextView title = (TextView) v.findViewById(R.id.login_titile);
    	Button btn_ok = (Button)v.findViewById(R.id.login_ok);
    	Button btn_cancel = (Button)v.findViewById(R.id.login_cancel);
    	dialog.setContentView(v);
    	title.setText(versonname+" 版本更新");
    	msg.setText(desc);
    	btn_ok.setText("立即更新");
    	btn_cancel.setText("以后再说");
    	
    	btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 	// The download starts before the dialog is dismissed and does not depend on
				 	// the dialog afterwards.
				 	downLoadVersion(downloadurl);
					dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@SuppressLint("SdCardPath")
	private void downLoadVersion(String url){
		// downloadurl is treated as a path relative to the server root.
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL+"/"+url);
		params.setAutoRename(true);//自动重命名
		params.setSaveFilePath("/sdcard/Android/通辽预约.apk");
		
		x.http().get(params, new  ProgressCallback<File>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastUtils.showToast(TeacherMainActivity.this, "下载失败！");
			}
			@Override
			public void onFinished() {
				// Runs after success, failure and cancel alike.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(File file) {
				// progressDialog was created in onStarted. onFinished also dismisses it, but only
				// if it is still showing.
				progressDialog.dismiss();
				// With auto-rename the download may be saved under another name than the save path,
				// so the file handed over here is the one checked and installed.
				// The file is offered for install only after its package name and signatures match
				// the running app. Otherwise it is deleted.
				if (!hasMatchingSignature(file)) {
					file.delete();
					ToastUtils.showToast(TeacherMainActivity.this, "安装包校验失败");
					return;
				}
				ToastUtils.showToast(TeacherMainActivity.this, "下载成功");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			@Override
			public void onWaiting() {
				
			}
			@Override
			public void onStarted() {
				// Created fresh for each download when the request starts; the loading, success
				// and finish callbacks all use this field.
				progressDialog = new ProgressDialog(TeacherMainActivity.this);  
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
				progressDialog.setMessage("正在下载请稍后...");  
				progressDialog.setProgress(0);  
                progressDialog.show(); 
			}
			@Override
			public void onLoading(long total, long current, boolean arg2) {
				// Byte counts are cast to int for the bar. For example, total 5,000,000 and
				// current 1,250,000 fill a quarter of it.
				progressDialog.setMax((int)total); 
                progressDialog.setProgress((int)current);  
			}
		  });
	
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order. Any exception, including a failed lookup, returns false.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


/**
 * This Handler class should be static or leaks might occur
 */
private static class HandlerExtension extends Handler{

		/**
		 * Held weakly so that a queued message does not keep the activity reachable.
		 */
		WeakReference<Activity> mActivity;

		HandlerExtension(Activity activity){
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TeacherMainActivity theActivity=(TeacherMainActivity) mActivity.get();
			if(theActivity==null){
				theActivity=new TeacherMainActivity();
			}
		}
	}
}
