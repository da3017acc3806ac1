/*
 * Shows a finished lesson booking passed in by the caller and lets the student file a complaint
 * about its coach. onCreate must run setView before setDate, because setText writes into the views
 * and image loader that setView prepares. The booking id and coach id that setText copies out are
 * kept in fields and later sent by getHttpCom with the trimmed complaint text. A progress dialog
 * covers the request and is hidden by the success and error callbacks; a server flag of 1 marks
 * the complaint as accepted.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.FinishList;
import com.welvivik.yy.student.fragment.record.RecordFinishFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 投诉界面
 */
public class ComplaintActivity extends Activity {
	/**
	 * The screen is filled once from the FinishList passed under the "complaint" extra. The submit
	 * button sends the book_id and coachId copied from it in setText.
	 */
	private CommonActionBarLayout	mBarLayout;
	private LinearLayout			ll_subject;
	private Button					btn_submit;													// 提交按钮

	private ImageView				iv_photo;													// 教练头像
	private TextView				tv_name;													// 教练名字
	private TextView				tv_age;														// 教练教龄
	private TextView				tv_names;													// 教练
	private TextView				tv_time;													// 上课时间
	private TextView				tv_subject;													// 课程
	private TextView				tv_hours;													// 上课：时间段
	private TextView				tv_price;													// 费用
	private TextView				tv_type;													// 上课模式
	private EditText				edt_content;												// 投诉内容

	private DisplayImageOptions		options;
	private ImageLoader				imageLoader	= ImageLoader.getInstance();

	private String					content;
	private int						book_id;
	private long					coachId;

	private FinishList				finishList;												// 可投诉订单
	private ProgressDialog			pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compaint);
		setView();

		setDate();
	}

	private void setDate() {
		// Reads the booking handed over by the launching screen; setText dereferences it at once,
		// so the extra has to be present.
		finishList = (FinishList) getIntent().getSerializableExtra("complaint");
		setText(finishList);
	}

	/** 设置布局 */
	private void setView() {
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("投诉");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The loader is initialised here so that setText, which runs right after setView, can
		// already display the coach photo.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		options = ToastUtils.getOptions();

		iv_photo = (ImageView) findViewById(R.id.com_photo); // 教练头像
		tv_name = (TextView) findViewById(R.id.com_name); // 教练名字
		tv_age = (TextView) findViewById(R.id.com_age);
		tv_names = (TextView) findViewById(R.id.com_names);
		ll_subject = (LinearLayout) findViewById(R.id.com_sublimit); // 限考
		tv_time = (TextView) findViewById(R.id.com_time); // 上课时间
		tv_subject = (TextView) findViewById(R.id.com_subject); // 课程
		tv_hours = (TextView) findViewById(R.id.com_hours);
		tv_price = (TextView) findViewById(R.id.com_price);
		tv_type = (TextView) findViewById(R.id.com_type);
		edt_content = (EditText) findViewById(R.id.com_content); // 投诉内容
		btn_submit = (Button) findViewById(R.id.com_submit); // 提交
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and is rejected
				// instead of sent.
				content = edt_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtils.showToast(ComplaintActivity.this, "投诉内容不能为空！");
				} else {
					// book_id and coachId are the values setText stored, not values read from the
					// views.
					getHttpCom(book_id, coachId, content);
				}
			}
		});
	}

	/** 设置UI */
	private void setText(FinishList finish) {
		book_id = finish.getBook_id();
		coachId = finish.getCoach_id();
		// The photo path from the booking is joined to the server root with a slash in between.
		String url = LoginActivity.SERVER_URL + "/" + finish.getCoachPhoto();
		imageLoader.displayImage(url, iv_photo, options);
		tv_name.setText(finish.getCoachName());
		tv_names.setText("教练：" + finish.getCoachName());
		tv_age.setText(finish.getTeachAge() + "年教龄");

		String start = finish.getStart_time();
		String end = finish.getEnd_time();

		// The time strings are cut by position: the first ten characters are taken as the date,
		// and characters 11 to 15 as the hour and minute. A shorter or null string throws, the
		// exception is printed, and both fields keep their layout text.
		try {
			tv_time.setText("上课时间：" + start.substring(0, 10));
			tv_hours.setText("学时：" + start.substring(11, 16) + " - " + end.substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Each comma-separated code becomes one green chip in ll_subject. Codes 0 to 4 map to
			// labels. Any other code still adds a chip with no text. A null limit throws before
			// any chip is added, and an error partway through stops the remaining chips.
			String[] strs = finish.getSubjectLimit().split(",");

			for (int i = 0; i < strs.length; i++) {
				TextView tView = new TextView(this);
				if ("0".equals(strs[i])) {
					tView.setText("全部科目");
				} else if ("1".equals(strs[i])) {
					tView.setText("科目一");
				} else if ("2".equals(strs[i])) {
					tView.setText("科目二");
				} else if ("3".equals(strs[i])) {
					tView.setText("科目三");
				} else if ("4".equals(strs[i])) {
					tView.setText("科目四");
				}
				tView.setTextSize(12);
				tView.setTextColor(getResources().getColor(R.color.text_green));
				tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_order));

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A right margin of 10dp keeps neighbouring chips apart.
				params.setMargins(0, 0, ToastUtils.dp2px(this, 10), 0);
				ll_subject.addView(tView, params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any subject type other than 1, 2 or 3, including 0, is shown as subject four.
		int sub = finish.getSubjectType();
		if (sub == 1) {
			tv_subject.setText("课程：科目一");
		} else if (sub == 2) {
			tv_subject.setText("课程：科目二");
		} else if (sub == 3) {
			tv_subject.setText("课程：科目三");
		} else {
			tv_subject.setText("课程：科目四");
		}

		int breach = finish.getBreach_flag();
		int is_pay = finish.getIs_pay();
		// 是否违约
		if (breach != 0 && breach != 2 && breach != 4) {
			tv_price.setText("费用：" + finish.getStrategy_price() + "元");
		} else {
			// 支付
			if (is_pay == 0) {
				tv_price.setText("费用：" + finish.getReal_price() + "元");
			} else {
				tv_price.setText("费用：" + finish.getPlan_price() + "元");
			}
		}

		int type = finish.getStudy_type();
		// Only 0 means the student practised; every other value is shown as sitting in.
		if (type == 0) {
			tv_type.setText("上课模式： 主练");
		} else {
			tv_type.setText("上课模式：旁听");
		}
	}

	/** 请求网络 */
	private void getHttpCom(int bookid, long coach_id, String contentString) {
		proDialogShow(this, "正在提交投诉内容...");

		RequestParams params = new RequestParams(LoginActivity.SERVER_URL + UrlConstant.COMPLAINT_URL);
		// The request always carries type 2 along with the booking, coach and complaint text.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("bookId", bookid + "");
		params.addBodyParameter("coachId", coach_id + "");
		params.addBodyParameter("content", contentString + "");
		params.setConnectTimeout(5000);
		System.out.println(bookid + "   " + coach_id + "    " + contentString);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				PDialogHide();
				try {
					JSONObject jsonObject = new JSONObject(result);

					// A response without "flg" or "msg" throws JSONException. It is only printed,
					// so the user sees no message after the dialog closes.
					int flg = jsonObject.getInt("flg");
					String content = jsonObject.getString("msg");
					if (flg == 1) {
						// Sets a static flag on the finished-records fragment after an accepted
						// complaint.
						RecordFinishFragment.isFinsh = true;
						// Disabling the button stops the same complaint from being sent again from
						// this screen.
						btn_submit.setEnabled(false); // 不可点击
						ToastUtils.initDialog(ComplaintActivity.this, "您好，您的投诉我们已经受理，将尽快核实处理，谢谢！");
					} else {
						ToastUtils.showToast(ComplaintActivity.this, content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				PDialogHide();
				System.out.println("tousu" + ex);
				ToastUtils.showToast(ComplaintActivity.this, "网络错误，投诉失败！");
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
		});
	}

	private void proDialogShow(Context context, String title) {
		// Each call creates a new dialog and overwrites the field, so PDialogHide can only dismiss
		// the most recent one.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(title);
		pDialog.show();
	}

	private void PDialogHide() {
		// Any exception from dismissing is printed instead of escaping into the network callback.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
