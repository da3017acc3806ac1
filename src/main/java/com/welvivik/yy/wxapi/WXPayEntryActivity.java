/*
 * Shows the WeChat Pay result screen. The SDK delivers the result as an intent, which onCreate or
 * onNewIntent passes to IWXAPI.handleIntent, and that calls back onResp. When errCode is 0, the
 * payment is reported to the server, and for pay responses a dialog shows the outcome. After the
 * server accepts the report, GradeActivity is opened with the finished-course list. All payment
 * data is read from static fields of PayActivity, which must be set before the payment starts.
 */
package com.welvivik.yy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.GradeActivity;
import com.welvivik.yy.student.activity.PayActivity;
import com.welvivik.yy.student.fragment.record.RecordFinishFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
    private CommonActionBarLayout mBarLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_title.setText("微信支付结果");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	api = WXAPIFactory.createWXAPI(this, PayActivity.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest result when this activity instance is
		// reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "恭喜您！支付成功";
 		// The server report starts on errCode 0 alone, whatever the response type, so it can run
 		// even when no dialog is shown.
 		if(resp.errCode == 0) {
 			upAlipayData();
 		} else {
 			result = "支付失败，请重试";
 		}
		// 5: 微信支付回调
		if(resp.getType() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(result);
			builder.show();
		} 
	}
	
	private void upAlipayData(){
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ UrlConstant.PAY_URL_STRING);
		// Appending "" turns the numeric book id into a string parameter.
		params.addBodyParameter("bookId", PayActivity.book_id+"");
		params.addBodyParameter("orderNo", PayActivity.wx_orderNo);
		// alipaySeller is sent as an empty value on this WeChat path, and the merchant is
		// identified by wechatMchId.
		params.addBodyParameter("alipaySeller", "");
		params.addBodyParameter("wechatMchId", PayActivity.MCH_ID);
		// The connect timeout is 15 × 1000 = 15000 ms.
		params.setConnectTimeout(15 * 1000);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastUtils.showToast(WXPayEntryActivity.this, "服务器错误");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				// Sets a static flag on RecordFinishFragment that stays true after this activity
				// closes.
				RecordFinishFragment.isFinsh = true;
				Intent intent = new Intent(WXPayEntryActivity.this,
						GradeActivity.class);
				intent.putExtra("grade", PayActivity.finishList);
				startActivity(intent);
				// This activity closes 1200 ms after GradeActivity is started, so Back from the
				// grade screen does not return to the payment result.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 1200);

			}

		});
	}
}
