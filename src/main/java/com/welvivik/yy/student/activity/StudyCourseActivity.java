/*
 * Screen with no content: it only runs the base onCreate and sets no layout.
 */
package com.welvivik.yy.student.activity;

import android.app.Activity;
import android.os.Bundle;

public class StudyCourseActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
