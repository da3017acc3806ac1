/*
 * Looks up students by the ID number typed into a text field and lists the matches. A tap on the
 * search button checks the trimmed input, empties the shared list and calls getHttp, which sends
 * the number to the server. On a successful reply it appends one row per returned student to that
 * same list and refreshes the adapter. studentList is the list handed to the adapter in initView,
 * so rows change only by mutating it and calling notifyDataSetChanged. The back row sends a logout
 * request and closes the screen without waiting for the reply.
 */
package com.welvivik.yy.admin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.admin.adapter.StudentListAdapter;
import com.welvivik.yy.admin.entity.StudentList;
import com.welvivik.yy.coach.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchCourseActivity extends Activity implements View.OnClickListener{
	private ImageView iv_left;
	private TextView tv_tittle;
	private EditText et_certNo;
	private Button bt_search;
	private LinearLayout ll_searchResult;
	private ListView listView;
	private LinearLayout ll_Button;
	/**
	 * Created with the activity and never replaced; the clear in onClick and the appends in
	 * getHttp both work on this one instance, which the adapter was given.
	 */
	private List<StudentList> studentList=new ArrayList<StudentList>();
	private StudentListAdapter studentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_course);
		initView();
	}
	
	private void initView() {
		ll_searchResult = (LinearLayout) findViewById(R.id.ll_searchResult);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		listView = (ListView) findViewById(R.id.lv_result);
		iv_left = (ImageView) findViewById(R.id.ib_back);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		et_certNo = (EditText) findViewById(R.id.et_idCard);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
		ll_Button.setOnClickListener(this);
		tv_tittle.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		tv_tittle.setText("学时查询");
		 /**
         *适配器加载数据
         */

        studentAdapter = new StudentListAdapter(SearchCourseActivity.this, studentList);
        // The adapter is attached while the list is still empty, so the ListView shows no rows
        // until a search fills it.
        listView.setAdapter(studentAdapter);
       
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			/**
			 * bt_search 查询按钮点击
			 */
			String certNo=et_certNo.getText().toString().trim();
			// Trimming comes first, so input of only spaces, such as three blanks, becomes empty.
			// It then shows the toast and returns before the list is cleared, so earlier results
			// stay on screen.
			if(TextUtils.isEmpty(certNo)){
				ToastUtils.showToast(SearchCourseActivity.this, "要查询的证件号码不能为空");
				return ;
			}
			// Clears before each request so a new search never keeps rows from the last one.
			studentList.clear();
			studentAdapter.notifyDataSetChanged();
			getHttp();
			break;
		case R.id.ll_Button:
			/**
			 * 返回按钮点击
			 */
			httpOutLogin();
			// finish runs as soon as the logout request is queued. That request's callbacks do
			// nothing, so the screen closes whether the logout succeeds, fails or is still
			// pending.
			finish();
			break;
		default:
			break;
		}
	}
	
	
	// 退出时登出
	private void httpOutLogin() {
		// Fire-and-forget: all four callbacks are empty, so no outcome of the logout reaches the
		// user.
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL+"/app/appGovLogout");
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
			public void onSuccess(String arg0) {

			}

		});

	}
	
	/**
	 * 按证件号码查询学员列表
	 */
	private void getHttp(){
		RequestParams params=new RequestParams(LoginActivity.SERVER_URL+"/app/appFindStudentList");
		// The number is read from the field again rather than passed in. It is the same trimmed
		// text onClick just checked, since onClick calls this method directly within the same
		// click.
		String certNo=et_certNo.getText().toString().trim();
		
		params.addBodyParameter("certNo", certNo);
		
		// A failed request leaves the list empty, as cleared before the call, and says so.
		x.http().get(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				
				if(result!=null){
					try {
						JSONObject resultObj=new JSONObject(result);
						// Only flg equal to 1 counts as success; optInt yields 0 for a missing or
						// non-numeric flg, so such replies take the else branch. The server's msg
						// is shown in both branches.
						if(resultObj.optInt("flg")==1){
							// The result area is only ever made visible here and never hidden
							// again, so after a first success it stays shown through later
							// searches that fail.
							ll_searchResult.setVisibility(View.VISIBLE);
							ToastUtils.showToast(SearchCourseActivity.this, resultObj.optString("msg"));
							//设置数据source
							JSONArray listArr=resultObj.optJSONArray("list");
							for (int i = 0; i < listArr.length(); i++) {
								// Each row takes four fields by name; optString returns a default
								// instead of throwing for a missing key, so a row with absent
								// fields is still added.
								StudentList student=new StudentList(listArr.getJSONObject(i).optString("certificateNo"), 
										          listArr.getJSONObject(i).optString("studentId"),
										          listArr.getJSONObject(i).optString("applyDriveCar"),
										          listArr.getJSONObject(i).optString("studentNo"));
								studentList.add(student);
							}
							// One refresh after the loop covers every appended row.
							studentAdapter.notifyDataSetChanged();
							
						}else{
							ToastUtils.showToast(SearchCourseActivity.this, resultObj.optString("msg"));
						}
						
					} catch (JSONException e) {
						// A malformed reply is only logged; the list stays as cleared and no
						// message is shown.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showToast(SearchCourseActivity.this, "网络错误，请求失败");
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
	
}
