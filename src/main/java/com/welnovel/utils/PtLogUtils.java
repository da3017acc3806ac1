/*
 * Thin static wrappers over Android Log at debug and error level, plus the calling thread's name.
 */
package com.welnovel.utils;

import android.util.Log;

public class PtLogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getThreadName() {
        return Thread.currentThread().getName();
    }

    public static void loge(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
