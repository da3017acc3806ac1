/*
 * Keeps a static list of every live subclass activity. Each activity adds itself in onCreate
 * before initView runs and removes itself in onDestroy; killAll finishes every activity in the
 * list.
 */
package com.welvivik.yy.student.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员端界面基类：onCreate调用initView，killAll关闭所有已打开的界面
 */
public abstract class BaseActivity extends FragmentActivity {
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	protected abstract void initView();

	public void killAll() {
		// The loop runs over a copy, because onDestroy removes entries from the same static list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
