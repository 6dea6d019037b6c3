package com.heytap.nearx.uikit.log;

import android.util.Log;

/**
 * Where the UI kit reports errors it recovers from: the log, under the kit's tag or the caller's.
 */
public final class ErrorReporter {

    private static final String TAG = "NearX-UIKit";

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void report(String tag, String message) {
        Log.e(tag, message);
    }
}
