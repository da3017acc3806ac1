/*
 * Downloads the coach's teaching data and stores each raw response string under the key "info" in
 * its own private SharedPreferences file; these are the files DealCacheData blanks and
 * HomeFragment reads. getData is the entry point: with network state 0 it only shows a toast,
 * otherwise it starts the history, today-course and four week-schedule requests. Every request is
 * asynchronous through xUtils, so getData returns before anything is stored and responses may land
 * in any order. Only the history response is checked and reported to the user; the other responses
 * are stored as received.
 */
package com.welvivik.yy.coach.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadData {

	private Context context;
	/**
	 * Assigned only inside the matching onSuccess callback; nothing else in this class reads them.
	 */
	private SharedPreferences spCourseTable0;
	private SharedPreferences spCourseTable1;
	private SharedPreferences spCourseTable2;
	private SharedPreferences spCourseTable3;
	/**
	 * Built once per instance from LoginActivity.SERVER_URL at the time the object is constructed.
	 */
	private String timeTableUrl = LoginActivity.SERVER_URL+"/app/findWeekScheduleList";
	private String historyTeachingUrl = LoginActivity.SERVER_URL+"/app/historyTeachingRecord";
	private String toDayCourseUrl = LoginActivity.SERVER_URL+"/app/findAppCoachCurDayCourseList";
	public DownLoadData(Context context) {
	this.context = context;
	}
	public void getData(){
		// State 0 is treated as no network; no request is started and no cache is touched.
		if(NetConnectUTil.getNetworkState(context) == 0){
			ToastUtils.showToast(context, "请在有网络的情况下更新数据");
		}else{
			getHistoryRecord();
			getTodayCourse();	
			getCourseTable();
		}
			
	}
	/**
	 * Sends four independent requests to the same endpoint with week "0" to "3". Each response
	 * goes to COURSE_TABLE_INFO plus that number, so week 2 lands in COURSE_TABLE_INFO2. A failed
	 * request is silent and leaves that week's previous cache in place.
	 */
	private void getCourseTable(){
		RequestParams params0 = new RequestParams(timeTableUrl);
		params0.setConnectTimeout(6000);
		params0.addBodyParameter("week","0");
		x.http().get(params0, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException ex) {
			
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			
				
			}

			@Override
			public void onFinished() {
			
				
			}

			@Override
			public void onSuccess(String result) {
				spCourseTable0 = context.getSharedPreferences("COURSE_TABLE_INFO0", Context.MODE_PRIVATE);
				// commit writes synchronously on the thread that runs the callback.
				spCourseTable0.edit().putString("info", result).commit();
				
			}
		});	
		
		RequestParams params1 = new RequestParams(timeTableUrl);
		params1.setConnectTimeout(6000);
		params1.addBodyParameter("week","1");
		x.http().get(params1, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException ex) {
			
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			
				
			}

			@Override
			public void onFinished() {
			
				
			}

			@Override
			public void onSuccess(String result) {
				spCourseTable1 = context.getSharedPreferences("COURSE_TABLE_INFO1", Context.MODE_PRIVATE);
				spCourseTable1.edit().putString("info", result).commit();
				
			}
		});	
		
		RequestParams params2 = new RequestParams(timeTableUrl);
		params2.setConnectTimeout(6000);
		params2.addBodyParameter("week","2");
		x.http().get(params2, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException ex) {
				
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				
				
			}

			@Override
			public void onFinished() {
			
				
			}

			@Override
			public void onSuccess(String result) {
				spCourseTable2 = context.getSharedPreferences("COURSE_TABLE_INFO2", Context.MODE_PRIVATE);
				spCourseTable2.edit().putString("info", result).commit();
				
			}
		});	
		
		RequestParams params3 = new RequestParams(timeTableUrl);
		// Here the parameter is added before the timeout is set; both are set before the request
		// is sent, so the order has no effect.
		params3.addBodyParameter("week","3");
		params3.setConnectTimeout(6000);
		x.http().get(params3, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException ex) {
				
				
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				spCourseTable3 = context.getSharedPreferences("COURSE_TABLE_INFO3", Context.MODE_PRIVATE);
				spCourseTable3.edit().putString("info", result).commit();
				
			}
		});		
	}
	
	/**
	 * Sends pageOn "false" and caches the body only when its "flg" field equals "1"; any other
	 * flag shows a failure toast and keeps the old cache. A body that is not JSON, or has no flg,
	 * raises JSONException, which is printed and shows no toast.
	 */
	private void getHistoryRecord() {
		RequestParams params = new RequestParams(historyTeachingUrl);
		params.setConnectTimeout(6000);
		params.addBodyParameter("pageOn", "false");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
			
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// A network failure is reported to the user only for this request, not for the
				// course requests.
				ToastUtils.showToast(context, "数据更新失败");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					String status = jobj.getString("flg");
					if("1".equals(status)){
					SharedPreferences sp = context.getSharedPreferences("HISTORY_TEACHING_INFO", Context.MODE_PRIVATE);
					sp.edit().putString("info", result).commit();
					ToastUtils.showToast(context, "数据更新完成");
					}else{
						ToastUtils.showToast(context, "数据更新失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	
	/**
	 * Does no check on the response, so whatever body arrives replaces the cached day list that
	 * HomeFragment.setData parses for "dayCourseList".
	 */
	private void getTodayCourse() {
		RequestParams params = new RequestParams(toDayCourseUrl);
		params.setConnectTimeout(6000);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				SharedPreferences sp = context.getSharedPreferences("TODAY_COURSE_INFO", Context.MODE_PRIVATE);
				sp.edit().putString("info", result).commit();
			}
		});
	}
}
