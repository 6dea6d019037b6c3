/*
 * Prints each message to logcat. Once setPath names a folder, it also appends a line with
 * timestamp and level letter to fb_log.txt there; before that, or after a null path, only logcat
 * gets it.
 */
package com.customer.feedback.sdk.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The feedback log: lines are appended to fb_log.txt in the folder set by setPath (and printed).
 */
public final class FbLog {
    private static final String TAG = "FbLog";
    /**
     * Empty means no file output; volatile, so a path set on one thread is seen by writers on
     * others.
     */
    private static volatile String sPath = "";

    private FbLog() {
    }

    public static void setPath(String path) {
        sPath = path == null ? "" : path;
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        write("E", msg);
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
        write("V", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        write("I", msg);
    }

    /**
     * synchronized keeps lines from different threads apart in the file. When the folder is
     * missing and cannot be created, the line is dropped.
     */
    private static synchronized void write(String level, String msg) {
        if (sPath.isEmpty()) {
            return;
        }
        File dir = new File(sPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer w = new FileWriter(new File(dir, "fb_log.txt"), true)) {
            w.write(time + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e);
        }
    }
}
