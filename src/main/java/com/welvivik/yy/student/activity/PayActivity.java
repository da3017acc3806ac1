/*
 * Shows the coach, class time and price of the booking passed in the intent extra "finish".
 * Tapping pay builds a WeChat PayReq and sends it through the WeChat SDK. Before sending, it
 * copies the booking, its id and a new order number into public static fields and sets isPay.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.FinishList;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 课程支付：显示课程和费用，点击支付发起微信支付，结果由WXPayEntryActivity处理
 */
public class PayActivity extends Activity {
	public static boolean isPay = false;
	public static String APP_ID = "YOUR_WECHAT_APPID";
	public static String MCH_ID = "YOUR_WECHAT_MCHID";
	public static String wx_orderNo;
	public static int book_id;
	public static FinishList finishList;

	private FinishList finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		CommonActionBarLayout mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("课程支付");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra must be present, because every line below reads from it.
		finish = (FinishList) getIntent().getSerializableExtra("finish");
		((TextView) findViewById(R.id.pay_coach)).setText("教练：" + finish.getCoachName());
		// Takes the first 16 characters of the start and characters 11 to 15 of the end. A shorter
		// or null string throws, the catch logs it, and the time view keeps its layout text.
		try {
			String start = finish.getStart_time();
			((TextView) findViewById(R.id.pay_time)).setText("上课时间：" + start.substring(0, 16) + " - " + finish.getEnd_time().substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.pay_price)).setText("费用：" + finish.getPlan_price() + "元");
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByWx();
			}
		});
	}

	private void payByWx() {
		long now = System.currentTimeMillis();
		finishList = finish;
		book_id = finish.getBook_id();
		// The order number is the booking id followed by the current milliseconds, e.g. id 42 at
		// 5000 ms gives "425000".
		wx_orderNo = book_id + "" + now;
		isPay = true;
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = wx_orderNo;
		// A random UUID with its hyphens removed gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Whole seconds, e.g. 5000 ms becomes "5".
		req.timeStamp = now / 1000 + "";
		req.packageValue = "Sign=WXPay";
		api.sendReq(req);
	}
}
