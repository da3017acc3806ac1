/*
 * Shows a splash image, then a three-tab login screen for students, coaches and administrators,
 * and signs users in against the server with xUtils HTTP calls. After a 500 ms delay, setData
 * loads saved credentials from the "info" (student) and "sava" (coach) preferences and sets
 * SERVER_URL. autoLogin then replays whichever saved login it finds. The tab picked in
 * onCheckedChanged sets type, and onClick uses type to choose the student, coach or admin request.
 * Successful student and coach logins write the response into SharedPreferences before opening
 * their main screen; student logins also fill static fields of MainActivity, and a coach can enter
 * offline with the saved credentials.
 */
package com.welvivik.yy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivik.yy.admin.activity.SearchCourseActivity;
import com.welvivik.yy.coach.activity.TeacherMainActivity;
import com.welvivik.yy.coach.data.DealCacheData;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.SplashScreen;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.utils.UrlConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as both the click listener for the login button and text links and the listener for tab
 * changes; the two paths share state only through type.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private RadioGroup radioGroup;
	/**
	 * One name/password pair per tab; a button click validates only the pair that matches type,
	 * and each request method always reads its own pair.
	 */
	private EditText edt_name_coach, edt_pwd_coach, et_admin_name,et_admin_pwd,et_name,et_pwd;
	private Button bt_cancle, bt_confirm,bt_login;
	//管理员
	private LinearLayout ll_admin;
	//学员登录
	private LinearLayout ll_student;
	//教练登录
	private LinearLayout ll_coach;
	/**
	 * Underline markers for the three tabs; onCheckedChanged keeps exactly one of them visible.
	 */
	private View view1,view2,view3;
	private TextView tv_youke,tv_common,tv_web,tv_server;
	private ImageView iv_web;

	/**
	 * Holds the dialog most recently shown by pDialogShow, which is the only one PDHide can
	 * dismiss.
	 */
	private ProgressDialog pDialog;
	/**
	 * sp is the "LoginInfo" store written after a coach login; sp_login is the "sava" store of
	 * coach credentials, assigned in setData.
	 */
	private SharedPreferences sp,sp_login;
	/**
	 * Stays empty until setData runs after the splash delay; every request URL in this class is
	 * SERVER_URL plus a path.
	 */
	public static String SERVER_URL = "";
	static boolean BL = false;
	private SplashScreen splashScreen;
	/**
	 * The "info" store of student credentials and profile data; auto-login reads its "password"
	 * key.
	 */
	private SharedPreferences sp_student;

	private String pro;
	private Map<String, String> serverMap = new HashMap<>();
	private List<String> list = new ArrayList<>();
	/**
	 * 0 means the student tab (the default), 1 the coach tab, 3 the administrator tab.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The splash is shown before the layout is set and is removed only inside the delayed
		// runnable below.
		splashScreen = new SplashScreen(this);
		splashScreen.show(R.drawable.welcome, 1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		initView();
		setLinster();
		// The runnable runs on the main thread after 500 ms. setData must come before autoLogin
		// because it assigns sp_login and sp_student and fills the input fields that the request
		// methods read.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				splashScreen.removeSplashScreen();
				setData();
				autoLogin();
			}
		}, 500);

	}



	/**
	 * A saved student password takes precedence over a saved coach one; if neither is saved,
	 * nothing happens and the user logs in by hand.
	 */
	private void autoLogin() {
		String pwd_coachString=sp_login.getString("passWord", "");
		String pwd_studentString=sp_student.getString("password", "");
		if (!TextUtils.isEmpty(pwd_studentString)) {
			setHttpLoginSt();
		}else if (!TextUtils.isEmpty(pwd_coachString)) {
			// A network state of 0 is treated as offline: the coach screen opens with no server
			// call, relying on credentials that were saved only after an earlier successful login.
			if (NetConnectUTil.getNetworkState(this)==0) {
				ToastUtils.showToast(this, "当前以离线模式登录");
				startActivity(new Intent(this,TeacherMainActivity.class));
				finish();
			}else {
				SetHttpLogin();
			}

		}

	}


	private void initView() {
		iv_web=(ImageView) findViewById(R.id.iv_web);
		tv_web=(TextView) findViewById(R.id.tv_web);

		iv_web.setVisibility(View.VISIBLE);
		tv_web.setVisibility(View.VISIBLE);
		radioGroup=(RadioGroup) findViewById(R.id.action0);
		view1=findViewById(R.id.view1);
		view2=findViewById(R.id.view2);
		view3=findViewById(R.id.view3);

		//三个布局
		ll_student=(LinearLayout) findViewById(R.id.log_ll_one);
		ll_coach=(LinearLayout) findViewById(R.id.log_ll_two);
		ll_admin=(LinearLayout) findViewById(R.id.log_ll_three);

		//三个界面登录内容
		et_admin_name=(EditText) findViewById(R.id.et_admin_name);
		et_admin_pwd=(EditText) findViewById(R.id.et_admin_pwd);

		edt_name_coach = (EditText) findViewById(R.id.log_edt_names);
		edt_pwd_coach = (EditText) findViewById(R.id.log_edt_pwds);

		et_name=(EditText) findViewById(R.id.log_edt_name);
		et_pwd=(EditText) findViewById(R.id.log_edt_pwd);

		bt_login=(Button) findViewById(R.id.log_button);

		tv_youke=(TextView) findViewById(R.id.log_youke);
		tv_common=(TextView) findViewById(R.id.log_common);


	}

	private void setLinster() {
		bt_login.setOnClickListener(this);
		tv_youke.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(this);
		tv_common.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the guest link, the common link and the login button are registered with this
		// listener.
		Intent mIntent=null;
		switch (v.getId()) {
		case R.id.log_youke:
			// Flag 0 opens the student screen as a guest, while a signed-in student gets Flag 1.
			mIntent=new Intent(this,MainActivity.class);
			mIntent.putExtra("Flag", 0);
			startActivity(mIntent);
			finish();
			break;

		case R.id.log_common:									
			startActivity(new Intent(this,SearchCourseActivity.class));
			finish();
			break;

		case R.id.log_button:
			// Each branch checks that the name and then the password are not blank, showing a
			// toast and stopping at the first empty one.
			if (type==0) {
				String nameString=et_name.getText().toString().trim();
				String passwordString=et_pwd.getText().toString().trim();
				System.out.println(nameString+"dd"+(type+""));
				if (TextUtils.isEmpty(nameString)) {
					ToastUtils.showToast(this, "亲，请填写用户名！");

				}else if (TextUtils.isEmpty(passwordString)) {
					ToastUtils.showToast(this, "亲，请填写密码!");

				}else {
					setHttpLoginSt();
				}
			}else if (type==1) {
				String nameString=edt_name_coach.getText().toString().trim();
				String passwordString=edt_pwd_coach.getText().toString().trim();
				System.out.println(nameString+"dd"+(type+""));
				if (TextUtils.isEmpty(nameString)) {
					ToastUtils.showToast(this, "亲，请填写用户名！");

				}else if (TextUtils.isEmpty(passwordString)) {
					ToastUtils.showToast(this, "亲，请填写密码!");

				}else {
					// Offline, the typed coach credentials must match the ones saved in "sava"
					// exactly, after trimming.
					if (NetConnectUTil.getNetworkState(this)==0) {
						if (nameString.equals(sp_login.getString("userName", "")) && passwordString.equals(sp_login.getString("passWord", ""))) {
							ToastUtils.showToast(this, "当前以离线模式登录");
							startActivity(new Intent(this,TeacherMainActivity.class));
							finish();
						}else {
							ToastUtils.showToast(this, "离线模式下用户名或密码错误");
						}
					}else {
						SetHttpLogin();
					}

				}
			}else {
				// Reached for type 3; any type other than 0 or 1 selects the administrator branch.
				String nameString=et_admin_name.getText().toString().trim();
				String passwordString=et_admin_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(nameString)) {
					ToastUtils.showToast(this, "亲，请填写用户名！");

				}else if (TextUtils.isEmpty(passwordString)) {
					ToastUtils.showToast(this, "亲，请填写密码!");

				}else {
					adminLogin(nameString, passwordString);
				}
			}
			break;
		}
	}

	/**
	 * On flg "1" this opens SearchCourseActivity without finishing the login screen, so Back
	 * returns here; the server's msg is shown in both cases.
	 */
	private void adminLogin(String name,String pwd) {
		String url=SERVER_URL + "/app/appGovLogin";
		pDialogShow(this, "正在登录，请稍后...");
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("username", name);
		params.addBodyParameter("password",pwd);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDHide();
				JSONObject resultObject;
				try {
					resultObject = new JSONObject(result);
					if (resultObject!=null) {
						if (resultObject.optString("flg").equals("1")) {
							startActivity(new Intent(LoginActivity.this, SearchCourseActivity.class));
							ToastUtils.showToast(LoginActivity.this,resultObject.optString("msg") );
						}else{
							ToastUtils.showToast(LoginActivity.this,resultObject.optString("msg") );

						}
					}
				} catch (JSONException e) {
					// A reply that is not JSON ends with the dialog hidden and no message shown.
					e.printStackTrace();
				}

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// Network failures only hide the dialog; no message is shown for administrator
				// logins.
				PDHide();

			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}
		});

	}


	/**
	 * Posts the student credentials from et_name and et_pwd. autoLogin relies on setData having
	 * put the saved values into those fields.
	 */
	private void setHttpLoginSt() {
		pDialogShow(this, "正在登录，请稍后...");
		RequestParams params = new RequestParams(SERVER_URL + UrlConstant.APPLOGIN_URL);
		params.addBodyParameter("username", et_name.getText().toString().trim());
		params.addBodyParameter("password",et_pwd.getText().toString().trim());
		// Connect timeout in milliseconds; once it passes, onError hides the dialog and shows a
		// network-error toast.
		params.setConnectTimeout(6000);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				PDHide();
				ToastUtils.showToast(LoginActivity.this,"网络错误，请求失败");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				PDHide();
				Log.i("tb",result);
				if (result!=null) {
					try {
						JSONObject object=new JSONObject(result);
						// getString and getInt throw JSONException for a missing key, which skips
						// everything after it, so a partial reply saves nothing and the screen
						// stays. The toast appears only if msg and flg both parse.
						String msg=object.getString("msg");
						int flg=object.getInt("flg");
						ToastUtils.showToast(LoginActivity.this,msg);
						if (flg==1) {
							JSONObject jsonObject=object.getJSONObject("studentInfo");
							// The photo path is relative to the server root; for example,
							// "upload/a.jpg" becomes SERVER_URL + "/upload/a.jpg".
							String photo=SERVER_URL +"/"+jsonObject.getString("photo");

							// These static fields of MainActivity are read directly by the student
							// screens once this login succeeds.
							MainActivity.coachGradeScore=object.getString("coachGradeScore");
							MainActivity.studentName=jsonObject.getString("studentName");
							String studentNo=jsonObject.getString("studentNo");
							JSONObject finance=object.getJSONObject("studentFinanceStatistics");
							String consume=finance.getString("consumeMoney");
							String surplus=finance.getString("surplusMoney");

							JSONObject training= object.getJSONObject("studentTrainningStatistics");
							String nowOrderNo=training.getString("nowOrderNo");
							MainActivity.nowCourseId=training.getString("nowCourseId");
							MainActivity.subjectName=training.getString("subjectName");
							String carType=training.getString("carType");
							MainActivity.studentId=training.getString("studentId");
							String totalCourse=training.getString("totalCourse");

							int schoolMaxUnfinishedCount=training.getInt("schoolMaxUnfinishedCount");
							int schoolMaxLendCount=training.getInt("schoolMaxLendCount");
							int studentUnfinishedCount=training.getInt("studentUnfinishedCount");
							int  studentLendCount=training.getInt("studentLendCount");
							JSONObject payjson=object.optJSONObject("payInfo");
							// The saved name and password are what autoLogin and setData replay on
							// the next launch.
							SharedPreferences.Editor editor= sp_student.edit();
							editor.putString("name", et_name.getText().toString().trim());
							editor.putString("password", et_pwd.getText().toString().trim());
							editor.putString("city", tv_web.getText().toString().trim());
							editor.putString("urlWeb", SERVER_URL);
							editor.putString("carType", carType);
							editor.putString("photo", photo);
							editor.putString("studentNo", studentNo);
							editor.putString("nowOrderNo", nowOrderNo);
							editor.putString("consume", consume);
							editor.putString("surplus", surplus);
							editor.putString("studentId", jsonObject.getString("studentId"));
							editor.putString("schoolId", jsonObject.getString("schoolId"));
							editor.putString("schoolName", jsonObject	.getString("schoolName"));
							editor.putString("totalCourse", totalCourse);

							editor.putInt("schoolMaxUnfinishedCount", schoolMaxUnfinishedCount);
							editor.putInt("schoolMaxLendCount", schoolMaxLendCount);
							editor.putInt("studentUnfinishedCount", studentUnfinishedCount);
							editor.putInt("studentLendCount", studentLendCount);

							// commit writes synchronously, so the values are stored before
							// MainActivity starts.
							editor.commit();

							Intent mIntent=new Intent(LoginActivity.this,MainActivity.class);
							mIntent.putExtra("Flag", 1);
							startActivity(mIntent);
							finish();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void SetHttpLogin() {
		pDialogShow(this, "正在登录，请稍后...");
		RequestParams params = new RequestParams(SERVER_URL
				+ "/app/appCoachLogin");
		params.setConnectTimeout(6000);
		params.addBodyParameter("username", edt_name_coach.getText().toString()
				.trim());
		params.addBodyParameter("password", edt_pwd_coach.getText().toString()
				.trim());
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDHide();
				// A login the server accepts, with no saved coach password and a different user name: clear
				// the previous coach's cached data. A refused login keeps it, pending sign-ins included.
				if ("".equals(sp_login.getString("passWord", "")) && "1".equals(new JsonParser().parse(result).getAsJsonObject().get("flg").getAsString())) {
					if (!edt_name_coach.getText().toString().trim().equals(sp_login.getString("userName", ""))) {
						DealCacheData delData = new DealCacheData(LoginActivity.this);
						delData.delImageCache();
						delData.delSharedPreferences();
						// Blanks the stored image ids and content for the previous coach.
						SharedPreferences sp_image=getSharedPreferences("Image", MODE_PRIVATE);
						sp_image.edit().putString("imageIds", "").commit();
						sp_image.edit().putString("imageContent", "").commit();

						SharedPreferences sp_button= getSharedPreferences("BUTTON_static", MODE_PRIVATE);
						// Blanks keys "0" through "99" in BUTTON_static, plus "count".
						for (int i = 0; i < 100; i++) {
							sp_button.edit().putString(i+"", "").commit();
							sp_button.edit().putString("count", "").commit();
						}
					}
				}
				JsonParser parser = new JsonParser();
				JsonElement jsonEl = parser.parse(result);
				JsonObject jsonObj = jsonEl.getAsJsonObject();
				// getAsString yields "1" both for a numeric 1 and for the string "1", so either
				// form of flg passes the checks below.
				String flg = jsonObj.getAsJsonPrimitive("flg").getAsString();
				String msg = jsonObj.getAsJsonPrimitive("msg").getAsString();

				ToastUtils.showToast(LoginActivity.this,msg);
				JSONObject resultObj = null;
				JSONObject coachObj = null;
				String coachName = null;
				String teachAge = null;
				String schoolName = null;
				String subjectLimit = null;
				String coachPhoto = null;
				String coachBirthday = null;
				String approveTeachCars = null;
				String coachNo = null;
				String idCard = null;
				// coachBook provides the name, years of teaching, school and subject limit; coach
				// provides the photo, number, certificate, approved cars and a birthday object
				// whose time field is parsed as epoch milliseconds below.
				if ("1".equals(flg)) {
					try {
						resultObj = new JSONObject(result);

						JSONObject coachBookObj = resultObj
								.getJSONObject("coachBook");
						coachObj = resultObj.getJSONObject("coach");
						coachName = coachBookObj.getString("coachName");
						teachAge = coachBookObj.getString("teachAge");
						schoolName = coachBookObj.getString("schoolName");
						subjectLimit = coachBookObj.getString("subjectLimit");
						coachPhoto = coachObj.getString("coachPhoto");
						coachBirthday = coachObj
								.getJSONObject("coachBirthday")
								.getString("time");
						approveTeachCars = coachObj
								.getString("approveTeachCars");
						coachNo = coachObj.getString("coachNo");
						idCard = coachObj.getString("certificateNo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if ("1".equals(flg)) {
					sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);

					sp.edit().putString("schoolName", schoolName).commit();
					// A value longer than one character gets the subject prefix, so "23" becomes
					// that prefix plus "23". The single digits "1" to "4" map to fixed subject
					// labels, "0" maps to the all-subjects label, and any other single character
					// is kept as it is.
					if (subjectLimit.length() > 1) {
						subjectLimit = "科目" + subjectLimit;
					} else if ("0".equals(subjectLimit)) {
						subjectLimit = "全部科目";
					} else if ("1".equals(subjectLimit)) {
						subjectLimit = "科目一";
					} else if ("2".equals(subjectLimit)) {
						subjectLimit = "科目二";
					} else if ("3".equals(subjectLimit)) {
						subjectLimit = "科目三";
					} else if ("4".equals(subjectLimit)) {
						subjectLimit = "科目四";
					}

					sp.edit().putString("subjectLimit", subjectLimit).commit();
					sp.edit().putString("coachName", coachName).commit();
					sp.edit().putString("teachAge", teachAge).commit();
					sp.edit().putString("coachPhoto", coachPhoto).commit();
					// A coach login also records the city label and server URL in the student
					// store.
					SharedPreferences.Editor editor= sp_student.edit();
					editor.putString("city", tv_web.getText().toString().trim());
					editor.putString("urlWeb", SERVER_URL);
					editor.commit();


					// optString returns "" for a missing key, so these two writes never throw.
					sp.edit().putString("weekScheduleHoursCount", resultObj.optString("weekScheduleHoursCount")).commit();
					sp.edit().putString("weekBookStudentCount", resultObj.optString("weekBookStudentCount")).commit();

					try {
						if (coachObj.getJSONObject("coachBirthday")
								.getString("time") == null) {
						} else {
							// Stores only the year and month, formatted in the device's default
							// time zone.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
							Date date = new Date(
									Long.parseLong((coachBirthday)));
							sp.edit().putString("coachBirthday", sdf
									.format(date))
									.commit();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					sp.edit().putString("idCard", idCard).commit();
					sp.edit().putString("coachNo", coachNo).commit();
					sp.edit().putString("approveTeachCars",
							approveTeachCars).commit();


					// The coach credentials go into "sava" only here, after a successful reply;
					// they make auto-login and offline login possible on the next launch.
					startActivity(new Intent(LoginActivity.this,
							TeacherMainActivity.class));
					sp_login.edit().putString("userName", edt_name_coach.getText().toString().trim()).commit();
					sp_login.edit().putString("passWord", edt_pwd_coach.getText().toString().trim()).commit();
					finish();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				PDHide();
			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}
		});
	}
	private void setData() {
		// Both stores are assigned here rather than in onCreate, so nothing may read them before
		// the delayed runnable runs.
		sp_login = getSharedPreferences("sava",MODE_PRIVATE);
		sp_student=getSharedPreferences("info", MODE_PRIVATE);
		et_name.setText(sp_student.getString("name", ""));
		et_pwd.setText(sp_student.getString("password", ""));

		edt_name_coach.setText(sp_login.getString("userName", ""));
		edt_pwd_coach.setText(sp_login.getString("passWord", ""));
				// The city label is fixed, and student and coach logins copy it into the "info"
				// store.
				tv_web.setText("通辽");
				// The server root comes from the "server.url" system property, or the built-in
				// default when that property is not set.
				SERVER_URL=System.getProperty("server.url", "http://203.0.113.10:8086");
	}

	private void pDialogShow(Context context, String msg) {
		// A new dialog is created on each call and replaces the reference to the previous one.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(msg);
		pDialog.show();
	}

	private void PDHide() {
		// Exceptions from dismiss, for example after the window has gone, are caught and logged so
		// that the network callbacks can continue.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id, which identifies the same button as checkedId.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.log_rb_one:
			type=0;
			ll_student.setVisibility(View.VISIBLE);
			ll_coach.setVisibility(View.GONE);
			ll_admin.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			// The guest link is offered only on the student tab.
			tv_youke.setVisibility(View.VISIBLE);

			break;
		case R.id.log_rb_two:
			type=1;
			ll_student.setVisibility(View.GONE);
			ll_coach.setVisibility(View.VISIBLE);
			ll_admin.setVisibility(View.GONE);
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.INVISIBLE);
			tv_youke.setVisibility(View.INVISIBLE);
			break;
		case R.id.log_rb_three:
			type=3;
			ll_student.setVisibility(View.GONE);
			ll_coach.setVisibility(View.GONE);
			ll_admin.setVisibility(View.VISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.VISIBLE);
			tv_youke.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}


}
