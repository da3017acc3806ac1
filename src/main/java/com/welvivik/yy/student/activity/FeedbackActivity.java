/*
 * Collects feedback text and a category chosen from a popup list, then posts it to one of two
 * server endpoints. Opening the category row shows a popup backed by MyLAdapter over the fixed
 * category array. Picking an entry stores its index in the type field and shows its label. On
 * submit, getHttpSuggest sends the index and text, choosing the endpoint from that index, and the
 * progress dialog is hidden by either the success or the error callback.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends Activity {
	private CommonActionBarLayout	mBarLayout;
	private TextView				tView;								// 意见类别
	private EditText				edt_content;						// 反馈意见
	private Button					btn_suggest;						// 提交

	private RelativeLayout			rl_type;							// 类别布局
	/**
	 * Index into datas of the chosen category; it stays 0 until the user picks one, so an
	 * untouched form is sent as the first category.
	 */
	private int						type;
	private PopupWindow				pWindow;							// popupwindow
	/**
	 * Position in this array is the category code sent to the server, and index 3 is the one
	 * routed to the school-complaint endpoint.
	 */
	private String[]				datas	= { "客户端意见", "教练意见", "其他意见", "投诉驾校" };
	private ListView				lvView;
	private ProgressDialog			pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setView();
	}

	/** 设置布局 */
	private void setView() {
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("意见反馈");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_type = (RelativeLayout) findViewById(R.id.rl_feed_type);
		tView = (TextView) findViewById(R.id.tv_feed);
		rl_type.setOnClickListener(new View.OnClickListener() {
			// 显示popupWindow
			@Override
			public void onClick(View v) {
				setPopType();
			}
		});

		edt_content = (EditText) findViewById(R.id.edt_suggest_content);
		btn_suggest = (Button) findViewById(R.id.btn_suggest);
		btn_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edt_content.getText().toString().trim();
				// Length is measured after trimming, so surrounding spaces do not count toward the
				// five-character minimum.
				if (content.length() < 5) {
					ToastUtils.showToast(FeedbackActivity.this, "意见不少于5个字");
				} else {
					getHttpSuggest(type, content);
				}
			}
		});
	}

	// 提交网络数据
	protected void getHttpSuggest(int type2, String content) {
		proDialogShow(this, "正在请求网络...");

		RequestParams params;
		// Only category 3 goes to the school-complaint URL; every other index goes to the
		// suggestion URL with the same body fields.
		if (type == 3) {
			params = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.Complain_SCHOOL_URL);
		} else {
			params = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.SUGGEST_URL);
		}
		params.addBodyParameter("type", type2 + "");
		// The title is always sent as an empty string.
		params.addBodyParameter("title", "");
		params.addBodyParameter("content", content);
		params.setConnectTimeout(5000);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDialogHide();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int flg = jsonObject.getInt("flg");
					String msg = jsonObject.getString("msg");
					if (flg == 1) {
						// The text is cleared only when the server reports success, but the
						// server's message is shown in both cases.
						edt_content.setText(null);
					}
					ToastUtils.showToast(FeedbackActivity.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable replies are reported to the user as a network error.
					ToastUtils.showToast(FeedbackActivity.this, "网络异常！请稍后重试");
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				PDialogHide();
				ToastUtils.showToast(FeedbackActivity.this, "网络异常！请稍后重试");
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
		});
	}

	private void setPopType() {
		View popView = View.inflate(this, R.layout.pop_listview, null);
		if (pWindow == null) {
			// The popup is built only on first use, with the category row's width at that moment;
			// later opens reuse it.
			pWindow = new PopupWindow(popView, rl_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		lvView = (ListView) popView.findViewById(R.id.lv_pop_listview);
		lvView.setAdapter(new MyLAdapter(this, datas));
		pWindow.setFocusable(true);
		// A transparent background together with outside touch lets a tap outside the list close
		// the popup.
		pWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(rl_type, 0, 0);

		lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tView.setText(datas[position]);
				// The list position doubles as the category code because it indexes the same datas
				// array.
				type = position;
				if (pWindow != null && pWindow.isShowing()) {
					pWindow.dismiss();
				}
			}
		});
	}

	// popuwindow填充数据
	private class MyLAdapter extends BaseAdapter {
		private Context		context;
		private String[]	data;

		public MyLAdapter(Context context, String[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null array yields an empty list.
			return data != null ? data.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// The list reads labels only through getView, so getItem and getItemId return fixed
			// values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_select_form, null);
				holder.tv_form_name = (TextView) convertView.findViewById(R.id.item_tv_formname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_form_name.setText(data[position]);
			return convertView;
		}

	}

	static class ViewHolder {
		private TextView	tv_form_name;
	}

	private void proDialogShow(Context context, String title) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(title);
		pDialog.show();
	}

	private void PDialogHide() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
