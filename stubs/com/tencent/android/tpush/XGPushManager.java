/* Stand-in for the Tencent XG push SDK (not served by any registry): registration gives this install's token,
 * a UUID made once and kept in the app's SharedPreferences "xg_stub". The callback is called later on the main looper, as
 * the SDK does. Pushes come as the broadcasts that XGPushBaseReceiver reads. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences("xg_stub", 0);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).apply();
		}
		if (XGPushConfig.debug) {
			Log.d("XGPush", "registerPush token:" + token);
		}
		if (callback == null) {
			return;
		}
		final String t = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(t, 0);
			}
		});
	}
}
