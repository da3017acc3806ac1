/*
 * Static UI helpers: a toast that can be requested from any thread, image-loader cache options,
 * dp-to-pixel conversion and screen width, rounded and pressed-state backgrounds, a prompt dialog
 * with a single button, and joining the words of a dictation JSON result into text.
 */
package com.welvivik.yy.student.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.yy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToastUtils {

	/**
	 * 可在任意线程调用，在主线程显示
	 */
	public static void showToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once. From any other thread it is posted to a
		// Handler on the main looper, because a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static DisplayImageOptions getOptions() {
		// Caches images both in memory and on disk, so showing the same image again skips the
		// download.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5, where truncation alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowsWidth2(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 圆角矩形背景
	 */
	public static GradientDrawable createShape(int color) {
		GradientDrawable drawable = new GradientDrawable();
		// The radius is in pixels, not dp, so the corners look smaller on denser screens.
		drawable.setCornerRadius(10);
		drawable.setColor(color);
		return drawable;
	}

	public static StateListDrawable createSelectorDrawable(Drawable pressedDrawable, Drawable normalDrawable) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// The empty state set matches every state. StateListDrawable uses the first match, so this
		// default must be added after the pressed state.
		drawable.addState(new int[] {}, normalDrawable);
		return drawable;
	}

	/**
	 * 听写结果：拼接每个词的第一个候选词 ws[].cw[0].w
	 */
	public static String parseIatResult(String json) {
		StringBuffer text = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// Only the first candidate of each word is kept. A missing key or input that is
				// not JSON throws, is caught below, and the text gathered so far is returned; it
				// is empty if the first word fails.
				text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	public static void initDialog(Context context, String msg) {
		// A null title leaves the layout's own title text unchanged.
		orderinitDialog(context, null, msg);
	}

	/**
	 * 提示对话框，只能点击按钮关闭
	 */
	public static void orderinitDialog(Context context, String title, String msg) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.item_dialog_app, null);
		dialog.setContentView(view);
		if (title != null) {
			((TextView) view.findViewById(R.id.item_app_titile)).setText(title);
		}
		((TextView) view.findViewById(R.id.item_app_msg)).setText(msg);
		view.findViewById(R.id.item_app_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is final, so the listener dismisses this same instance.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
