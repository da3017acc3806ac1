/*
 * Feedback form for coaches: the user picks a type from a drop-down, types text and sends both to
 * the server. initView fills dataList with the two type labels. seleteType shows them in a
 * PopupWindow under the type row and writes the choice into tv_suggest_type. The send button reads
 * that text back and passes it, with the trimmed content, to sendData. The reply's "msg" is shown
 * as a toast whatever its "flg" is, and a network error shows a fixed toast.
 */
package com.welvivik.yy.coach.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.SelectSuggestTypeAdapter;
import com.welvivik.yy.coach.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SuggestionActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_button;
	private ImageView iv_back;
	private TextView tv_tittle;
	private EditText et_content;
	private Button btn_send;
	/**
	 * These labels must match the strings sendData compares against, because the type travels as
	 * the displayed text.
	 */
	private List<String> dataList = new ArrayList<>();
	private RelativeLayout rl_suggest_type;
	private TextView tv_suggest_type;
	private PopupWindow pWindow;
	private ListView lView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
		setListener();
	}

	private void sendData(String content, String type) {
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + "/app/saveAppCoachSuggestion");
		// Only the two known labels add "type" ("0" or "2") and a "title" equal to the label; any
		// other text in tv_suggest_type, such as text not chosen from the list, sends the content
		// alone.
		if("对app意见".equals(type)){
			params.addBodyParameter("type", "0");
			params.addBodyParameter("title", type);
		}else if("其他".equals(type)){
			params.addBodyParameter("type", "2");
			params.addBodyParameter("title", type);
		}
		params.addBodyParameter("content", content);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					// A reply that is not a JSON object only logs the exception, and the user sees
					// nothing.
					JSONObject resultObj = new JSONObject(result);
					if("1".equals(resultObj.optString("flg"))){
						ToastUtils.showToast(SuggestionActivity.this, resultObj.optString("msg"));
					}else{
						ToastUtils.showToast(SuggestionActivity.this, resultObj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showToast(SuggestionActivity.this, "网络异常！请稍后重试");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	private void seleteType() {
		View contentView = View.inflate(SuggestionActivity.this, R.layout.pop_listviews, null);
		if (pWindow == null) {
			// The window is created once, with the type row's width at that moment, and later
			// opens reuse it.
			pWindow = new PopupWindow(contentView, rl_suggest_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		lView = (ListView) contentView.findViewById(R.id.lv_pop_listview);
		lView.setAdapter(new SelectSuggestTypeAdapter(SuggestionActivity.this, dataList));
		pWindow.setFocusable(true);
		// A non-null background together with outside-touchable lets a touch outside the popup
		// close it.
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(rl_suggest_type, 0, 0);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes dataList directly, since the adapter was built from that
				// same list.
				tv_suggest_type.setText(dataList.get(position));
				pWindow.dismiss();
			}
		});
	}

	private void initView() {
		ll_button = (LinearLayout) findViewById(R.id.ll_Button);
		rl_suggest_type = (RelativeLayout) findViewById(R.id.rl_suggest_type);
		iv_back = (ImageView) findViewById(R.id.ib_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_tittle = (TextView) findViewById(R.id.tv_tittle);
		tv_tittle.setText("投诉反馈");
		tv_suggest_type = (TextView) findViewById(R.id.tv_suggest_type);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_content);
		dataList.add("对app意见");
		dataList.add("其他");
	}

	private void setListener() {
		ll_button.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		rl_suggest_type.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_suggest_type:
			seleteType();
			break;
		case R.id.btn_send:
			// The content is trimmed, so input of only whitespace counts as empty and shows the
			// prompt toast instead of being sent.
			String content = et_content.getText().toString().trim();
			// The type is the visible text, unchecked; sendData decides from it which type fields
			// are sent.
			String type = tv_suggest_type.getText().toString();
			if (!"".equals(content)) {
				sendData(content, type);
			} else {
				ToastUtils.showToast(SuggestionActivity.this, "请填写输入内容");
			}
			break;
		case R.id.ll_Button:
			// ll_Button is the header's back area and simply closes the form.
			this.finish();
			break;
		}
	}

}
