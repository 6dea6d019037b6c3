/*
 * Every public method ends in an android.util.Log call whose tag is "Stat." plus the caller's tag,
 * so tag "Encryptor" prints as "Stat.Encryptor". Names such as log, logInfo, warning, logWarn,
 * logException and printStackTrace only forward to debug, info, warn or error. The formatted
 * methods share two helpers: format builds the text, and throwableOf also hands a trailing
 * Throwable argument to Log for its stack trace.
 */
package com.heytap.statistics.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The statistics logger. Messages are String.format patterns with optional arguments. Debug,
 * info and plain log lines are printed only while debug output is enabled; errors and warnings
 * are always printed.
 */
public final class Logger {
    private static final String PREFIX = "Stat.";
    /**
     * Volatile, so a switch made on one thread is seen by logging calls on other threads; it
     * starts off.
     */
    private static volatile boolean sDebugEnabled = false;

    private Logger() {
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void debug(String tag, String format, Object... args) {
        if (sDebugEnabled) {
            Log.d(PREFIX + tag, format(format, args), throwableOf(args));
        }
    }

    public static void debug(String tag, Throwable t) {
        if (sDebugEnabled) {
            Log.d(PREFIX + tag, "", t);
        }
    }

    public static void debug(Throwable t) {
        if (sDebugEnabled) {
            Log.d(PREFIX + "Logger", "", t);
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (sDebugEnabled) {
            Log.i(PREFIX + tag, format(format, args), throwableOf(args));
        }
    }

    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void log(String tag, Throwable t) {
        if (sDebugEnabled) {
            Log.d(PREFIX + tag, "", t);
        }
    }

    public static void log(Throwable t) {
        log("Logger", t);
    }

    public static void logInfo(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(PREFIX + tag, format(format, args), throwableOf(args));
    }

    public static void warning(String tag, String format, Object... args) {
        warn(tag, format, args);
    }

    public static void logWarn(String tag, String format, Object... args) {
        warn(tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(PREFIX + tag, format(format, args), throwableOf(args));
    }

    public static void error(String tag, Throwable t) {
        Log.e(PREFIX + tag, "", t);
    }

    public static void error(Throwable t) {
        error("Logger", t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(Throwable t) {
        error("Logger", t);
    }

    public static void printStackTrace(Throwable t) {
        error("Logger", t);
    }

    /**
     * Only the last argument counts: debug("Net", "failed: %s", e) prints "failed: " with e's text
     * and also e's stack trace, while a Throwable in an earlier position is only formatted.
     */
    private static Throwable throwableOf(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static String format(String format, Object[] args) {
        if (format == null) {
            return "null";
        }
        // Without arguments the pattern is printed as is, so a literal "%" in a plain message
        // never reaches String.format.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
