/*
 * Looks up the shared title bar's views by fixed ids: the title text and the left and right
 * containers. It exposes them as public fields for the caller to set text, visibility and click
 * handlers.
 */
package com.welvivik.yy.student.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.R;

public class CommonActionBarLayout {

	public TextView main_title;
	public LinearLayout main_left_layout, main_right_layout;
	public Context context;

	/**
	 * Searches inside the given view, for a title bar that belongs to an inflated layout rather
	 * than to an activity's content. A field stays null if its id is not found.
	 */
	public CommonActionBarLayout(Context context, View v) {
		this.context = context;
		main_title = (TextView) v.findViewById(R.id.main_title);
		main_left_layout = (LinearLayout) v.findViewById(R.id.main_left_layout);
		main_right_layout = (LinearLayout) v.findViewById(R.id.main_right_layout);
	}
	
	/**
	 * Searches the activity's content, so it must be called after setContentView, as
	 * WXPayEntryActivity does; otherwise the fields are null.
	 */
	public CommonActionBarLayout(Activity aActivity) {
		this.context = aActivity;
		main_title = (TextView) aActivity.findViewById(R.id.main_title);
		main_left_layout = (LinearLayout) aActivity.findViewById(R.id.main_left_layout);
		main_right_layout = (LinearLayout) aActivity.findViewById(R.id.main_right_layout);
	}
}
