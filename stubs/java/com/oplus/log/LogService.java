/*
 * Stand-in for the device's log SDK (com.oplus.log, an obfuscated library that is not available
 * here). LogService is the log service, LogService.Builder its builder and Logger the levelled
 * logger that com.coloros.cloud.util.LogUtil2 calls. Lines at or above the file level go
 * to one file a day under the log directory; in debug mode they are also printed to
 * android.util.Log. An upload packs the files of the asked time range into a zip and hands it to
 * the app's UploadHandler.
 */
package com.oplus.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogService {
    private static final String DAY_FORMAT = "yyyyMMdd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static volatile boolean debugMode;

    private final File dir;
    private final String prefix;
    private final int fileLevel;
    private final int consoleLevel;
    private final UploadHandler uploader;
    private final DeviceIdProvider deviceId;
    private final ConfigProvider config;
    private final Logger logger = new Logger(this);
    private volatile boolean toFile = true;
    private volatile StateListener stateListener;

    private LogService(Builder b, Context context) {
        this.dir = new File(b.path != null ? b.path : new File(context.getCacheDir(), "log").getPath());
        this.prefix = b.pkg != null ? b.pkg : context.getPackageName();
        this.fileLevel = b.fileLevel;
        this.consoleLevel = b.consoleLevel;
        this.uploader = b.uploader;
        this.deviceId = b.deviceId;
        this.config = b.config;
        deleteOldFiles(b.keepDays);
    }

    /** Debug mode: every line is also printed to logcat (at or above the console level). */
    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    /** The levelled logger of this service. */
    public Logger getLogger() {
        return logger;
    }

    /** Turns writing to the log files on or off. */
    public void setLogToFile(boolean on) {
        toFile = on;
    }

    /** Listener told how an upload ended. */
    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Uploads the log files written between begin and end (ms): they are packed into one zip
     * that the UploadHandler sends; the StateListener gets the result.
     */
    public void upload(final String business, final String traceId, final long begin, final long end,
                  final boolean force, final String extra) {
        new Thread(() -> {
            String error = null;
            File zip = null;
            try {
                zip = pack(traceId, begin, end);
                if (zip == null) {
                    error = "no log file between " + begin + " and " + end;
                } else if (uploader == null) {
                    error = "no upload handler";
                } else if (!uploader.upload(business, traceId, zip, force)) {
                    error = "upload failed";
                }
            } catch (IOException e) {
                error = String.valueOf(e);
            } finally {
                if (zip != null) {
                    zip.delete();
                }
            }
            StateListener listener = stateListener;
            if (listener != null) {
                if (error == null) {
                    listener.onSuccess(traceId);
                } else {
                    listener.onFailure(traceId, error);
                }
            }
        }, "log-upload").start();
    }

    /** Writes one line; priority is an android.util.Log level. */
    public void write(int priority, String tag, String msg) {
        if (debugMode && priority >= consoleLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
        if (!toFile || priority < fileLevel || (config != null && config.intercept(tag, msg))) {
            return;
        }
        long now = System.currentTimeMillis();
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))
                + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - 2))) + "/" + tag + ": " + msg + "\n";
        synchronized (this) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (Writer w = new FileWriter(fileOf(now), true)) {
                w.write(line);
            } catch (IOException e) {
                Log.w("LogSdk", "write failed: " + e);
            }
        }
    }

    private File fileOf(long time) {
        return new File(dir, prefix + "_" + new SimpleDateFormat(DAY_FORMAT, Locale.US).format(new Date(time)) + ".log");
    }

    /** Day start (ms) from a log file name, or -1 when the name is not one of ours. */
    private long dayOf(File f) {
        String name = f.getName();
        if (!name.startsWith(prefix + "_") || !name.endsWith(".log")) {
            return -1;
        }
        try {
            Date d = new SimpleDateFormat(DAY_FORMAT, Locale.US)
                    .parse(name.substring(prefix.length() + 1, name.length() - 4));
            return d == null ? -1 : d.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private void deleteOldFiles(int keepDays) {
        File[] files = dir.listFiles();
        if (files == null || keepDays <= 0) {
            return;
        }
        long limit = System.currentTimeMillis() - keepDays * DAY_MS;
        for (File f : files) {
            long day = dayOf(f);
            if (day >= 0 && day + DAY_MS < limit) {
                f.delete();
            }
        }
    }

    private synchronized File pack(String traceId, long begin, long end) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        File zip = new File(dir, "upload_" + traceId + ".zip");
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (deviceId != null) {
                out.putNextEntry(new ZipEntry("device.txt"));
                out.write(String.valueOf(deviceId.getDeviceId()).getBytes("UTF-8"));
                out.closeEntry();
            }
            byte[] buf = new byte[8192];
            for (File f : files) {
                long day = dayOf(f);
                if (day < 0 || day + DAY_MS <= begin || day > end) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
                count++;
            }
        }
        if (count == 0) {
            zip.delete();
            return null;
        }
        return zip;
    }

    /** The app's side of an upload: sends the packed file and says whether it went. */
    public interface UploadHandler {
        boolean upload(String business, String traceId, File file, boolean force);
    }

    /** Gives the device id written into each upload. */
    public interface DeviceIdProvider {
        String getDeviceId();
    }

    /** Lets the app keep lines out of the log files: true means the line is not written. */
    public interface ConfigProvider {
        boolean intercept(String tag, String msg);
    }

    /** Told how an upload ended. */
    public interface StateListener {
        void onSuccess(String traceId);

        void onFailure(String traceId, String reason);
    }

    /** Builder of the log service. */
    public static class Builder {
        String path;
        String pkg;
        int fileLevel = Log.INFO;
        int consoleLevel = Log.VERBOSE;
        int keepDays = 7;
        UploadHandler uploader;
        DeviceIdProvider deviceId;
        ConfigProvider config;

        public Builder setUploadHandler(UploadHandler handler) { this.uploader = handler; return this; }

        /** Directory of the log files. */
        public Builder setPath(String path) { this.path = path; return this; }

        /** Lowest android.util.Log level written to the files. */
        public Builder setFileLevel(int level) { this.fileLevel = level; return this; }

        /** Lowest level printed to logcat in debug mode; lower lines are not printed. */
        public Builder setConsoleLevel(int level) { this.consoleLevel = level; return this; }

        /** Days a log file is kept. */
        public Builder setKeepDays(int days) { this.keepDays = days; return this; }

        /** Name prefix of the log files (the app's package). */
        public Builder setFilePrefix(String pkg) { this.pkg = pkg; return this; }

        public Builder setDeviceIdProvider(DeviceIdProvider provider) { this.deviceId = provider; return this; }

        public Builder setConfigProvider(ConfigProvider provider) { this.config = provider; return this; }

        public LogService build(Context context) { return new LogService(this, context); }
    }
}
