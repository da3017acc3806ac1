/*
 * Shows the details of one booking, chosen by the "isapp" intent extra: 1 fills the fields from
 * separate extras just after booking, 2 from a serialized AppointList, and any other value fetches
 * the first booking from the server. The booking id ends up in book_id, which the cancel request
 * posts. A successful cancel writes two server counts into the "info" preferences and raises
 * static flags on three fragment classes. Results and errors are shown in a modal dialog, while
 * pDialog holds the progress dialog shown during cancelling.
 */
package com.welvivik.yy.student.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.AppointList;
import com.welvivik.yy.student.fragment.appoint.CoachApponts;
import com.welvivik.yy.student.fragment.appoint.TimeApponts;
import com.welvivik.yy.student.fragment.record.RecordAppointFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAppointActivity extends BaseActivity implements OnClickListener {
	private ImageButton iv_clock;
	private TextView tv_name;
	private TextView tv_subject;
	private TextView tv_type;
	private TextView tv_time;
	private TextView tv_hours;
	private TextView tv_price;
	private TextView tv_title;
	private LinearLayout ll_back;
	private LinearLayout ll_cancel;
	private LinearLayout ll_appoint_have;
	private RelativeLayout ll_no;
	private Button btn_to_appoint;
	private Button btn_now_appoint;
	private Button btn_to_record;
	private AppointList appointList;
	private ProgressDialog pDialog;
	private SharedPreferences sPreferences;
	/**
	 * 1 and 2 select which source fills the view; any other value, including the default 0,
	 * triggers the server fetch.
	 */
	private int isapp;// 是否是刚刚预约
	private List<AppointList> appointLists = new ArrayList<AppointList>();
	/**
	 * Set from the "bookId" extra or by setText; it stays 0 if neither runs, and 0 is then what a
	 * cancel posts.
	 */
	private int book_id;//订单ID
	@Override
	protected void initView() {
		setContentView(R.layout.activity_myappoint);
		setView();
		setData();
	}

	private void setView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_left_back);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_right_cancel);
		
		tv_name = (TextView) findViewById(R.id.appoint_name);
		tv_price = (TextView) findViewById(R.id.appoint_price);
		tv_hours = (TextView) findViewById(R.id.appoint_hours);
		tv_time = (TextView) findViewById(R.id.appoint_time);
		tv_type = (TextView) findViewById(R.id.appoint_type);
		tv_title = (TextView) findViewById(R.id.tv_app_title);
		
		tv_subject = (TextView) findViewById(R.id.appoint_subject);
		btn_to_appoint = (Button) findViewById(R.id.btn_to_appoint);
		btn_now_appoint = (Button) findViewById(R.id.btn_now_app);
		btn_to_record = (Button) findViewById(R.id.btn_to_myrecord);
		ll_appoint_have = (LinearLayout) findViewById(R.id.ll_app_have);
		ll_no = (RelativeLayout) findViewById(R.id.ll_app_no);
		iv_clock = (ImageButton) findViewById(R.id.iv_clock);
		iv_clock.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		
		btn_to_appoint.setOnClickListener(this);
		btn_to_record.setOnClickListener(this);
		btn_now_appoint.setOnClickListener(this);
		// Used only after a successful cancel, to store the counts the server returns.
		sPreferences = getSharedPreferences("info", MODE_PRIVATE);
	}

	private void setData() {
		Intent intent = getIntent();
		isapp = intent.getIntExtra("isapp", 0);
		if (isapp == 1) {
			ll_appoint_have.setVisibility(View.VISIBLE);
			ll_no.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.VISIBLE);
			tv_title.setText("成功预约");
			String name = intent.getStringExtra("name");
			String subject = intent.getStringExtra("subject");
			// A type of 0 means 主练; any other value shows 旁听.
			int type = intent.getIntExtra("type", 0);
			String start = intent.getStringExtra("start");
			String date = intent.getStringExtra("date");
			String end = intent.getStringExtra("end");
			String price = intent.getStringExtra("price");
			// Defaults to 0 when the extra is absent.
			book_id = intent.getIntExtra("bookId", 0);
			tv_name.setText("教练：" + name);
			tv_price.setText("费用：" + price + "元");
			tv_subject.setText("课程：" + subject);
			if (type == 0) {
				tv_type.setText("上课模式： 主练");
			} else {
				tv_type.setText("上课模式： 旁听");
			}
			tv_time.setText("上课日期：" + date);
			tv_hours.setText("学时：" + start + " ~ " + end);
		} else if (isapp == 2) {
			appointList = (AppointList) intent.getSerializableExtra("appoint");
			ll_appoint_have.setVisibility(View.VISIBLE);
			ll_no.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.VISIBLE);
			tv_title.setText("我的预约");
			setText(appointList);
		} else {
			getHttpAppoint();
		}

	}

	private void setText(AppointList appoint) {
		// Taken here so that the cancel button targets the booking being displayed.
		book_id = appoint.getBook_id();
		tv_name.setText("教练：" + appoint.getCoachName());
		String start = appoint.getStart_time();
		String end = appoint.getEnd_time();
		try {
			// Expects timestamps shaped like "yyyy-MM-dd HH:mm:ss": characters 0–9 give the date
			// and 11–15 give "HH:mm". A null or shorter string throws, and the catch leaves the
			// remaining time fields unchanged.
			tv_time.setText("上课时间：" + start.substring(0, 10));
			tv_hours.setText("学时：" + start.substring(11, 16) + " - "
					+ end.substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 1, 2 and 3 map to 科目一 to 科目三; every other value, including 0, shows 科目四.
		int subjectType = appoint.getSubjectType();
		if(subjectType == 1){
			tv_subject.setText("课程：科目一");
		}else if(subjectType == 2){
			tv_subject.setText("课程：科目二");
		}else if(subjectType == 3){
			tv_subject.setText("课程：科目三");
		}else{
			tv_subject.setText("课程：科目四");
		}
		tv_price.setText("费用：" + appoint.getStrategy_price() + "元");
		// The same rule as the intent path: 0 is 主练 and anything else is 旁听.
		int type = appoint.getStudy_type();
		Log.d("asdf", "" + type);
		if (type == 0) {
			tv_type.setText("上课模式： 主练");
		} else {
			tv_type.setText("上课模式：旁听");
		}
	}

	/**
	 * Asks for page 1 with one row and paging on, so only the first booking the server lists is
	 * shown.
	 */
	private void getHttpAppoint() {
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ UrlConstant.APPOINT_URL);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("rows", "1");
		params.addBodyParameter("pageOn", "true");
		params.setConnectTimeout(5000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure only shows a toast, so both layouts keep whatever visibility the
				// layout file gave them.
				ToastUtils.showToast(MyAppointActivity.this, "网络错误加载失败");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				JsonParser jsonParser = new JsonParser();
				JsonElement je = jsonParser.parse(result);
				JsonObject jo = je.getAsJsonObject();
				// The response must carry "flg" and "msg"; flg 1 means success, and otherwise msg
				// is toasted.
				int flg = jo.getAsJsonPrimitive("flg").getAsInt();
				String msg = jo.getAsJsonPrimitive("msg").getAsString();
				if (flg == 1) {
					JsonArray jsonArray = jo.getAsJsonArray("list");
					// Rows are appended without clearing the list, so the displayed item is always
					// the first one ever added.
					for (JsonElement item : jsonArray) {
						appointLists.add(new Gson().fromJson(item,
								AppointList.class));
					}
					if (appointLists != null && !appointLists.isEmpty()) {
						appointList = appointLists.get(0);
						ll_appoint_have.setVisibility(View.VISIBLE);
						ll_no.setVisibility(View.GONE);
						ll_cancel.setVisibility(View.VISIBLE);
						setText(appointList);
					} else {
						ll_no.setVisibility(View.VISIBLE);
						ll_appoint_have.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.showToast(MyAppointActivity.this, msg);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every clickable view in setView shares this handler, so each view is told apart by its
		// id.
		switch (v.getId()) {
		case R.id.ll_left_back:
			finish();
			break;
		case R.id.ll_right_cancel:
			getHttpCancel(book_id);
			break;
		case R.id.iv_clock:
			// Disabled after the first tap, so the toast appears only once per screen.
			iv_clock.setEnabled(false);
			ToastUtils.showToast(this, "你点我了");
			break;
		case R.id.btn_to_myrecord:
			Intent inten4 = new Intent(this, MyRecordActivity.class);
			startActivity(inten4);
			break;
		case R.id.btn_to_appoint:
			// Both booking buttons do the same thing: killAll, then MainActivity with Flag 2.
			killAll();
			Intent intent3 = new Intent(this,MainActivity.class);
			intent3.putExtra("Flag", 2);
			startActivity(intent3);
			break;
		case R.id.btn_now_app:
			killAll();
			Intent intent2 = new Intent(this,MainActivity.class);
			intent2.putExtra("Flag", 2);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void getHttpCancel(int bookId) {
		// The progress dialog is hidden on both the error path and the success path.
		proDialogShow(this, "正在取消预约中...");
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ UrlConstant.CANCEL_APPOINT_URL);
		// Posted as a decimal string; with no booking loaded this is "0".
		params.addBodyParameter("bookId", bookId + "");
		// A shorter timeout than the 5000 ms used by the list fetch.
		params.setConnectTimeout(4000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				PDialogHide();
				initDialog("网络连接错误，取消预约失败，请稍后重试！");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				PDialogHide();
				try {
					JSONObject jo = new JSONObject(result);
					int flg = jo.getInt("flg");
					String msg = jo.getString("msg");
					if (flg == 1) {
						// The server sends updated totals after the cancel, and they overwrite the
						// same keys in preferences.
						int appoint_count = jo.getInt("studentUnfinishedCount");
						int lend_count = jo.getInt("studentLendCount");
						Editor edit = sPreferences.edit();
						edit.putInt("studentLendCount", lend_count);
						edit.putInt("studentUnfinishedCount", appoint_count);
						edit.commit();
						// Static fields shared with the fragment classes; they are set only after
						// a successful cancel.
						RecordAppointFragment.isAppoint = true;
						CoachApponts.isLoads = true;
						TimeApponts.isLoad = true;
						// Disabling the button stops a second cancel request for the same booking
						// from this screen.
						ll_cancel.setEnabled(false);
						initDialog("您好，您已成功取消该预约课程。欢迎您再次预约！");
					} else {
						initDialog(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Touching outside does not close the dialog; the button dismisses it.
	 */
	private void initDialog(String msg) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.item_dialog_app, null);
		dialog.setContentView(view);
		TextView tView = (TextView) view.findViewById(R.id.item_app_msg);
		tView.setText(msg);
		Button button = (Button) view.findViewById(R.id.item_app_know);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Each call replaces pDialog, and the back key cannot cancel the dialog.
	 */
	private void proDialogShow(Context context, String str) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(str);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	private void PDialogHide() {
		// Dismissing can throw if the window is already gone, so the exception is caught and only
		// logged.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
