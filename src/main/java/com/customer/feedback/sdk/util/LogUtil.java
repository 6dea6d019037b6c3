/*
 * Thin logcat wrappers: the tag is "Feedback", or "Feedback." plus the caller's tag, and
 * String.valueOf turns a null message into "null".
 */
package com.customer.feedback.sdk.util;

import android.util.Log;

/**
 * Logging of the feedback SDK.
 */
public final class LogUtil {
    private static final String TAG = "Feedback";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG + "." + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG + "." + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG + "." + tag, String.valueOf(msg));
    }
}
