/*
 * Puts an ImageView in a full-screen, non-cancellable dialog owned by the activity.
 * removeSplashScreen dismisses it if it is still showing and drops the reference, so a second call
 * does nothing.
 */
package com.welvivik.yy.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

/**
 * Shows a picture over the whole screen until removeSplashScreen. Style 1 fades it out.
 */
public class SplashScreen {
	private Activity activity;
	private Dialog splashDialog;

	public SplashScreen(Activity activity) {
		this.activity = activity;
	}

	public void show(int imageResource, int style) {
		ImageView image = new ImageView(activity);
		image.setImageResource(imageResource);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Only style 1 sets a window animation; any other value shows and hides the dialog without
		// one.
		if (style == 1) {
			splashDialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		}
		splashDialog.setContentView(image);
		splashDialog.setCancelable(false);
		splashDialog.show();
	}

	public void removeSplashScreen() {
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		splashDialog = null;
	}
}
