package com.coloros.mcssdk.util;

import android.util.Log;

/**
 * Log of the push client; all lines go under one tag.
 */
public final class LogUtil {
    private static final String TAG = "mcssdk---";

    private LogUtil() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
