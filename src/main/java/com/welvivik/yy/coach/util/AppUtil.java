/*
 * Checks whether this app is in the foreground by scanning the running processes for one named
 * like the package.
 */
package com.welvivik.yy.coach.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class AppUtil {
	/**
	 * 判断本应用是否在前台运行
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo info : processes) {
				if (context.getPackageName().equals(info.processName)) {
					// Only the first process with the package name decides the result; any later
					// match is ignored.
					return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
