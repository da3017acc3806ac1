/*
 * Lets the user search coaches by name from typed text, a tapped history chip or a speech
 * recognition result, all of which feed getHttpSearch. That method posts the name, fills the name
 * list from coachLists and then requests details of the first match through getHttpSeatchTwo,
 * which fills the schedule list from dataList. Both callbacks share coachLists, dataList, the two
 * adapters (created only once data arrives) and type, the index of the coach whose details are
 * shown. Each searched term is saved as one comma-joined string in SharedPreferences, which
 * initData turns back into chips on the next launch.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.adapter.CoachNameAdapter;
import com.welvivik.yy.student.adapter.CoachTypeAdapter;
import com.welvivik.yy.student.entity.CoachList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.Flowlayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends Activity implements OnClickListener {

	private LinearLayout ll_back;
	private ImageView igv_speech, tv_del;
	private Flowlayout mFlowlayout;
	private EditText edt_search;
	private LinearLayout ll_search, ll_search_lishi, ll_seatch_list;
	private ListView lv_name, lv_type;
	/**
	 * Rows of the name list; positions here match lv_name positions, which the item click relies
	 * on.
	 */
	private List<CoachList> coachLists = new ArrayList<>();
	/**
	 * Schedule entries of the coach currently shown; this same list object is handed to each new
	 * CoachTypeAdapter.
	 */
	private List<JSONObject> dataList = new ArrayList<>();
	private CoachNameAdapter coachNameAdapter;
	private CoachTypeAdapter coachTypeAdapter;
	private String edt_content;
	private ProgressDialog pDialog;
	private String coachId = ""; // 教练id
	/**
	 * Index of the coach whose details are loaded; reset to 0 on each new result list.
	 */
	private int type = 0;

	/**
	 * Used both as the preferences file name and as the key of the history string inside it.
	 */
	private static final String SEARCH_HISTORY = "info";
	private String[] item;
	private SharedPreferences spPreferences;

	// 语音识别
	private SpeechRecognizer mIat; // 语音识别对象
	private RecognizerDialog mIatDialog; // 语音识别Dialog
	/**
	 * Keyed by the result's sn field; the LinkedHashMap keeps insertion order, so the joined text
	 * follows the order pieces arrived.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>(); // 用HashMap存储听写结果
	// 语音识别监听器
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// isLast is not checked, so every piece runs printResult, and each non-empty join
			// sends its own search.
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {

		}
	};
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int ret) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// 语音识别
		SpeechUtility.createUtility(this, "appid=" + "YOUR_IFLYTEK_APPID");
		// initView must come first: initData adds chips to mFlowlayout, and their clicks use
		// edt_search.
		initView();
		initData();
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_seatch_back);
		ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
		igv_speech = (ImageView) findViewById(R.id.igv_search_speech);
		tv_del = (ImageView) findViewById(R.id.tv_search_del);
		mFlowlayout = (Flowlayout) findViewById(R.id.ll_search_flowlayout);
		edt_search = (EditText) this.findViewById(R.id.edt_search);
		ll_search_lishi = (LinearLayout) findViewById(R.id.ll_search_lishi);
		ll_seatch_list = (LinearLayout) findViewById(R.id.ll_search_list);
		lv_name = (ListView) findViewById(R.id.lv_searchname);
		lv_type = (ListView) findViewById(R.id.lv_searchtype);

		ll_back.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		igv_speech.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		lv_name.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				coachNameAdapter.setSelectIem(position);
				coachNameAdapter.notifyDataSetInvalidated();

				// Tapping the row already shown sends nothing; after a search type is 0, so
				// tapping row 0 does nothing while tapping row 2 sets type to 2 and loads that
				// coach.
				if (type != position) {
					type = position;
					coachId = coachLists.get(position).getCoachId() + "";
					// 发送请求
					getHttpSeatchTwo(coachId);

				}
			}
		});

	}

	private void initData() {

		spPreferences = this.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
		String content = spPreferences.getString(SEARCH_HISTORY, "");
		// History is stored as "a,b," so split drops the trailing empty piece; an empty store
		// yields one empty element, which the isEmpty check skips.
		item = content.split(",");

		int unfocusColor = 0xffcecece;
		int focusColor = Color.rgb(0xe5, 0xe5, 0xe5);
		// This one drawable is passed to every chip's selector, while the other state's shape is
		// created anew per chip.
		Drawable preseDrawable = ToastUtils.createShape(unfocusColor);

		for (int i = 0; i < item.length; i++) {
			// Final copy so each chip's click handler searches its own term.
			final String historyItem = item[i];
			if (!TextUtils.isEmpty(historyItem)) {
				TextView tView = new TextView(this);
				tView.setText(historyItem);
				GradientDrawable createShape = ToastUtils.createShape(focusColor);
				// 描述statedrawable -->setbackgroundDrawable
				StateListDrawable creStateListDrawable = ToastUtils.createSelectorDrawable(preseDrawable, createShape);
				tView.setTextColor(Color.BLACK);
				tView.setBackgroundDrawable(creStateListDrawable);
				int textPaddingV = ToastUtils.dp2px(this, 5.0F);
				int textPaddingH = ToastUtils.dp2px(this, 7.0F);
				tView.setPadding(textPaddingH, textPaddingV, textPaddingH, textPaddingV);
				tView.setGravity(Gravity.CENTER);

				tView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						edt_search.setText(historyItem);
						// getHttpSearch also runs keepInfo, moving this term to the front of the
						// stored history; the chips on screen are not rebuilt until initData runs
						// again.
						getHttpSearch(historyItem);
					}
				});

				mFlowlayout.addView(tView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// 语音识别
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mIatDialog = new RecognizerDialog(this, mInitListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_seatch_back:
			finish();
			break;
		case R.id.igv_search_speech:
			// Clears the old text and pieces so a new dictation does not join onto the last one.
			edt_search.setText(null);// 清空显示内容
			mIatResults.clear();
			// 设置参数
			mIat.setParameter("domain", "iat");
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("accent", "mandarin");
			// 设置听写Dialog的监听器
			mIatDialog.setListener(mRecognizerDialogListener);
			// 显示听写对话框
			mIatDialog.show();

			break;
		case R.id.ll_search:
			// Trimmed, so input of only spaces counts as empty and sends no request.
			edt_content = edt_search.getText().toString().trim();
			if (TextUtils.isEmpty(edt_content)) {
				ToastUtils.showToast(SearchActivity.this, "亲，搜索内容不能为空！");
			} else {
				getHttpSearch(edt_content);
			}
			break;
		case R.id.tv_search_del:
			// 清空搜索历史
			spPreferences.edit().putString(SEARCH_HISTORY, "").commit();
			mFlowlayout.removeAllViews();

			break;
		default:
			break;
		}

	}

	/**
	 * 第一级搜索接口
	 */
	private void getHttpSearch(String edt_content) {
		RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.COACH_BYNAME_URL);
		params.addBodyParameter("operType", "0");
		params.addBodyParameter("coachName", edt_content);
		System.out.println(UrlConstant.COACH_BYNAME_URL + "opertype" + 0 + edt_content);
		// Connect timeout in milliseconds; a timeout arrives through onError.
		params.setConnectTimeout(4000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				System.out.println(ex);
				ToastUtils.showToast(SearchActivity.this, "网络错误");

				// Before the first success the adapters are null; the catch swallows the resulting
				// exception, and data is not cleared here, so earlier rows stay.
				try {
					coachNameAdapter.notifyDataSetChanged();
					coachTypeAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				System.out.println(result + "jiejie");
				ll_search_lishi.setVisibility(View.GONE);
				ll_seatch_list.setVisibility(View.VISIBLE);
				// Cleared before parsing, and the list views told, so rows from the previous search
				// do not mix with the new ones. The adapters stay null until a search has returned
				// data.
				coachLists.clear();
				dataList.clear();
				if (coachNameAdapter != null) {
					coachNameAdapter.notifyDataSetChanged();
				}
				if (coachTypeAdapter != null) {
					coachTypeAdapter.notifyDataSetChanged();
				}

				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(result);
				JsonObject root = element.getAsJsonObject();
				// The reply must carry flg and msg; flg 1 means success, any other value shows
				// msg. Parse errors here are not caught.
				int flg = root.getAsJsonPrimitive("flg").getAsInt();
				String msg = root.getAsJsonPrimitive("msg").getAsString();
				if (flg == 1) {
					JsonArray array = root.getAsJsonArray("coachList");
					for (JsonElement jsonElement : array) {
						coachLists.add(new Gson().fromJson(jsonElement, CoachList.class));

					}

					// 当获取到有数据的时候发送第二级界面的请求:根据id获取该教练的信息
					if (coachLists.size() > 0) {
						// A new adapter is built on every non-empty result.
						coachNameAdapter = new CoachNameAdapter(SearchActivity.this, coachLists);
						lv_name.setAdapter(coachNameAdapter);
						coachNameAdapter.notifyDataSetChanged();

						// The first coach is shown, so type is reset to 0 to match; a tap on row 0
						// then sends no repeat request.
						type = 0;
						coachId = coachLists.get(0).getCoachId() + "";
						getHttpSeatchTwo(coachId);
					} else {
						// The lists were already cleared above, so this empties the views; a null
						// adapter throws and is caught.
						try {
							coachNameAdapter.notifyDataSetChanged();
							coachTypeAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(SearchActivity.this, "抱歉，无此教练信息！");
					}

				} else {
					ToastUtils.showToast(SearchActivity.this, msg);
				}
			}
		});

		// Runs as soon as the request is queued, before any reply, so the term is saved even if
		// the request fails or finds nothing.
		keepInfo(edt_content);

	}

	/**
	 * 第二级搜索接口 根据id第二级搜索接口
	 */
	protected void getHttpSeatchTwo(String coachId) {

		// Shown before posting; both onSuccess and onError hide it.
		proDialogShow(SearchActivity.this, "正在搜索中...");
		RequestParams params = new RequestParams(com.welvivik.yy.LoginActivity.SERVER_URL + UrlConstant.COACH_URL);
		params.addBodyParameter("operType", "0");
		params.addBodyParameter("coachId", coachId);
		params.setConnectTimeout(4000);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDialogHide();
				try {
					// Cleared first, and the list view told, so a response with no coach, no
					// schedule or an error does not leave the old rows behind.
					dataList.clear();
					if (coachTypeAdapter != null) {
						coachTypeAdapter.notifyDataSetChanged();
					}
					JSONObject object = new JSONObject(result);
					int flg = object.getInt("flg");

					String msg = object.getString("msg");
					if (flg == 1) {

						JSONArray jsonArray = object.getJSONArray("coachList");

						Log.d("jiejie", jsonArray.length() + " jie");
						if (jsonArray.length() > 0) {
							// 教练练车的所有信息
							JSONObject jsonObject = jsonArray.getJSONObject(0);

							String coachname = jsonObject.getString("coachName");
							String photo = jsonObject.getString("photo");
							int gradeScore = jsonObject.getInt("gradeScore");
							int gradeNum = jsonObject.getInt("gradeNum");
							String gString = "";
							try {
								// Average rating: 47 over 10 gives 4.7, and 14 over 3 gives
								// 4.666…, rounded half up to 4.7. With gradeNum 0 the division
								// yields NaN or Infinity, which BigDecimal rejects; the catch
								// leaves gString empty.
								double grade = (gradeScore * 1.0 / gradeNum);
								BigDecimal value = new BigDecimal(grade).setScale(1, BigDecimal.ROUND_HALF_UP);
								gString = value + "";
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Each schedule entry is kept as its raw JSONObject; the adapter gets
							// the name, photo and grade text alongside them.
							JSONArray array = jsonObject.getJSONArray("scheduleList");

							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								dataList.add(data);
							}

							coachTypeAdapter = new CoachTypeAdapter(SearchActivity.this, dataList, coachname, photo, gString);
							lv_type.setAdapter(coachTypeAdapter);
						} else {
							try {
								// dataList is already cleared, so this empties the view; a null
								// adapter throws and is caught.
								coachTypeAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						ToastUtils.showToast(SearchActivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				PDialogHide();
				// A failed detail request empties the schedule list rather than leaving the
				// previous coach's rows.
				dataList.clear();
				if (coachTypeAdapter != null) {
					coachTypeAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 保存搜索记录
	private void keepInfo(String resueString) {

		String string = "";
		String result = spPreferences.getString(SEARCH_HISTORY, "");
		if (!TextUtils.isEmpty(result)) {
			String[] allhistory = result.split(",");
			// At most twenty earlier terms are kept behind the new one; older ones are dropped.
			for (int i = 0; i < allhistory.length && i < 20; i++) {
				if (!allhistory[i].equals(resueString)) {
					string += allhistory[i] + ",";
				}
			}
			spPreferences.edit().putString(SEARCH_HISTORY, resueString + "," + string).commit();
		} else {
			spPreferences.edit().putString(SEARCH_HISTORY, resueString + ",").commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 结束听写会话
		mIat.cancel();
		mIat.destroy();
	}

	private void proDialogShow(Context context, String msg) {
		// A new dialog is created on every call. pDialog refers only to the latest one, so one
		// still showing for an earlier request is closed first.
		PDialogHide();
		// A new dialog is made per call; hiding first keeps an earlier one from staying on screen
		// without a reference.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(msg);
		pDialog.show();
	}

	private void PDialogHide() {
		try {
			// Exceptions from dismiss, such as when the window is already gone, are only logged.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void printResult(RecognizerResult results) {

		String text = ToastUtils.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// optString gives an empty string when sn is absent; on a parse error sn stays null,
			// and the map takes that as a key too.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A piece with an sn already seen replaces the earlier text for it.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Joins all pieces so far in arrival order; with "北京" then "教练" the box shows "北京教练".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		if (!TextUtils.isEmpty(resultBuffer.toString())) {
			edt_search.setText(resultBuffer.toString());
			// 发送搜索请求
			getHttpSearch(resultBuffer.toString());
		}
	}
}
