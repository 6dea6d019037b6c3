/*
 * Wraps android.util.Log so every tag gets the prefix "Cloud.SDK."; for example, tag "MD5Utils" is
 * logged as "Cloud.SDK.MD5Utils". Debug, info and verbose calls are emitted only when either of
 * two system properties is true, while error and warning calls are always emitted. When
 * DEBUG_THREAD is true, the current thread's name in parentheses goes before the message and
 * LogHelper.joinTag builds the tag.
 */
package com.coloros.cloud.sdk.utils;

import text.LogHelper;

import android.os.SystemProperties;

public class LogUtil {
    /**
     * log 开关。
     */
    private static final boolean IS_ASSERT_DEBUG_OPEN = SystemProperties.getBoolean("persist.sys.assert.panic",
            false) || SystemProperties.getBoolean("persist.sys.assert.enable", false);
    private static final boolean DEBUG = true;
    /**
     * False as initialized, so the plain HEAD + tag branch is the one taken.
     */
    private static boolean DEBUG_THREAD = false;
    private static final String HEAD = "Cloud.SDK.";

    /**
     * Only static methods; the private constructor prevents instances.
     */
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        // Suppressed unless one of the assert properties was true at class initialization.
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.d(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString());
            } else {
                android.util.Log.d(HEAD + tag, msg);
            }
        }
    }

    /**
     * Not gated by the properties, so errors are logged in every build.
     */
    public static void e(String tag, String msg) {
        if (DEBUG_THREAD) {
            android.util.Log.e(LogHelper.joinTag(HEAD, tag),
                    LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                            .toString());
        } else {
            android.util.Log.e(HEAD + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Gated like d().
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.i(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString());
            } else {
                android.util.Log.i(HEAD + tag, msg);
            }
        }
    }

    public static void v(String tag, String msg) {
        // Gated like d().
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.v(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString());
            } else {
                android.util.Log.v(HEAD + tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        // Not gated, like e().
        if (DEBUG_THREAD) {
            android.util.Log.w(LogHelper.joinTag(HEAD, tag),
                    LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                            .toString());
        } else {
            android.util.Log.w(HEAD + tag, msg);
        }
    }

    /**
     * Passing the Throwable lets Log append its stack trace to the message.
     */
    public static void e(String tag, String msg, Throwable th) {
        if (DEBUG_THREAD) {
            android.util.Log.e(LogHelper.joinTag(HEAD, tag),
                    LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                            .toString(), th);
        } else {
            android.util.Log.e(HEAD + tag, msg, th);
        }
    }

    public static void w(String tag, String msg, Throwable th) {
        if (DEBUG_THREAD) {
            android.util.Log.w(LogHelper.joinTag(HEAD, tag),
                    LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                            .toString(), th);
        } else {
            android.util.Log.w(HEAD + tag, msg, th);
        }
    }

    public static void d(String tag, String msg, Throwable th) {
        // Same gating as the two-argument d().
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.d(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString(), th);
            } else {
                android.util.Log.d(HEAD + tag, msg, th);
            }
        }
    }

    public static void i(String tag, String msg, Throwable th) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.i(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString(), th);
            } else {
                android.util.Log.i(HEAD + tag, msg, th);
            }
        }
    }

    public static void v(String tag, String msg, Throwable th) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                android.util.Log.v(LogHelper.joinTag(HEAD, tag),
                        LogHelper.startBuilder("(").append(Thread.currentThread().getName()).append(")").append(msg)
                                .toString(), th);
            } else {
                android.util.Log.v(HEAD + tag, msg, th);
            }
        }
    }
}
