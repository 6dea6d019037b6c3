/*
 * Wraps android.util.Log so that every tag gets the "Cloud.SDK." prefix. d, i and v write only
 * when either of two system properties was true when the class loaded, while e and w always write.
 * Each level has a message-only form and a form that passes a Throwable on to Log. When
 * DEBUG_THREAD is set, the tag is built with LogHelper.concat and the message is prefixed with the
 * current thread name in parentheses; otherwise plain string concatenation is used.
 */
package com.coloros.cloud.sdk.base;

import text.LogHelper;

import android.os.SystemProperties;
import android.util.Log;

/**
 * Log utils
 *
 */
public class LogUtil {
    private static final boolean DEBUG = true;
    private static final String HEAD = "Cloud.SDK.";
    /**
     * Read once at class initialisation, so a later change to either property has no effect while
     * the process runs; each one counts as false when unset.
     */
    private static final boolean IS_ASSERT_DEBUG_OPEN = SystemProperties.getBoolean("persist.sys.assert.panic", false)
            || SystemProperties.getBoolean("persist.sys.assert.enable", false);

    /**
     * Nothing in this class sets it to true, so while it stays false every method takes the plain
     * HEAD + tag branch.
     */
    private static boolean DEBUG_THREAD = false;

    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtil() {
    }

    /**
     * Example: d("Sync", "start") logs at debug level with tag "Cloud.SDK.Sync" when the property
     * check passed, and logs nothing otherwise.
     */
    public static void d(String tag, String message) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                // The message is built from "(", the thread name, ")" and then the text, so a call
                // from thread main with "start" yields "(main)start".
                Log.d(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                        .append(Thread.currentThread().getName())
                        .append(")").append(message).toString());
            } else {
                Log.d(HEAD + tag, message);
            }
        }
    }

    /**
     * Errors skip the property check, so they are written whatever the system properties say.
     */
    public static void e(String tag, String message) {
        if (DEBUG_THREAD) {
            Log.e(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                    .append(Thread.currentThread().getName())
                    .append(")").append(message).toString());
        } else {
            Log.e(HEAD + tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                Log.i(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                        .append(Thread.currentThread().getName())
                        .append(")").append(message).toString());
            } else {
                Log.i(HEAD + tag, message);
            }
        }
    }

    public static void v(String tag, String message) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                Log.v(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                        .append(Thread.currentThread().getName())
                        .append(")").append(message).toString());
            } else {
                Log.v(HEAD + tag, message);
            }
        }
    }

    /**
     * Warnings, like errors, skip the property check.
     */
    public static void w(String tag, String message) {
        if (DEBUG_THREAD) {
            Log.w(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                    .append(Thread.currentThread().getName())
                    .append(")").append(message).toString());
        } else {
            Log.w(HEAD + tag, message);
        }
    }

    /**
     * Passes the Throwable to Log.e, which appends its stack trace to the entry.
     */
    public static void e(String tag, String message, Throwable exception) {
        if (DEBUG_THREAD) {
            Log.e(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                            .append(Thread.currentThread().getName())
                            .append(")").append(message).toString(),
                    exception);
        } else {
            Log.e(HEAD + tag, message, exception);
        }
    }

    public static void w(String tag, String message, Throwable exception) {
        if (DEBUG_THREAD) {
            Log.w(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                            .append(Thread.currentThread().getName())
                            .append(")").append(message).toString(),
                    exception);
        } else {
            Log.w(HEAD + tag, message, exception);
        }
    }

    /**
     * Like d(tag, message) but with the Throwable attached; it still writes nothing when the
     * property check failed.
     */
    public static void d(String tag, String message, Throwable exception) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                Log.d(LogHelper.concat(HEAD, tag), LogHelper.builder("(")
                                .append(Thread.currentThread().getName())
                                .append(")").append(message).toString(),
                        exception);
            } else {
                Log.d(HEAD + tag, message, exception);
            }
        }
    }

    public static void i(String tag, String message, Throwable exception) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                Log.i(LogHelper.concat(HEAD, tag),
                        LogHelper.builder("(").append(Thread.currentThread().getName()).append(")")
                                .append(message).toString(), exception);
            } else {
                Log.i(HEAD + tag, message, exception);
            }
        }
    }

    /**
     * Verbose entries are gated the same way as debug and info ones.
     */
    public static void v(String tag, String message, Throwable exception) {
        if (IS_ASSERT_DEBUG_OPEN) {
            if (DEBUG_THREAD) {
                Log.v(LogHelper.concat(HEAD, tag),
                        LogHelper.builder("(").append(Thread.currentThread().getName()).append(")")
                                .append(message).toString(), exception);
            } else {
                Log.v(HEAD + tag, message, exception);
            }
        }
    }
}
