package com.welvivik.yy.coach.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.entity.PushTextMessage;

/**
 * Holds the image loader that LYJApplication initialises, and shows push messages. Instances made
 * with new are never started, so the dialog uses only the given context.
 */
public class BaseActivity extends Activity {
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public BaseActivity() {
	}

	public void showAlertDialog(Context context, PushTextMessage message) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.item_dialog_app, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.item_app_titile)).setText(message.getTitle());
		((TextView) view.findViewById(R.id.item_app_msg)).setText(message.getContent());
		view.findViewById(R.id.item_app_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
