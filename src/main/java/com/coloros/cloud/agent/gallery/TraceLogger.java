/*
 * Collects trace entries, groups them by type and description, and reports only the count per
 * group as a gallery event. Each submission is posted as a TraceAddTask to one background
 * HandlerThread, which appends the entry to pendingTraces under a "type_describe" key. A flush
 * message from requestFlush, or the periodic statistics message, runs reportUserActions on that
 * thread. reportUserActions takes a snapshot of the map, clears it, and reports each group's size.
 * pendingTraces is guarded by the TraceLogger class lock.
 */
package com.coloros.cloud.agent.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import text.LogHelper;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File deletion trace.
 */
public class TraceLogger {
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    static final int MSG_TYPE_REPORT = 0;
    static final int MSG_TYPE_REPORT_STATISTICS = 1;
    static final int MSG_TYPE_REPORT_ACTION = 2;
    static final String TAG = "TraceFileDeletion";
    private static final Object LOCK = new Object();
    /**
     * 300000 ms, the period at which TraceHandler repeats statistics reports.
     */
    static final int INTERVAL_STATISTICS_TIME = 5 * 60 * 1000;

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private static volatile TraceLogger instance;

    Context context;

    private Handler traceHandler;
    private HandlerThread traceThread;

    private Map<String, List<String>> pendingTraces = new HashMap<>();

    /**
     * Starts the background thread before building the handler, because the handler needs that
     * thread's looper.
     */
    private TraceLogger(Context context) {
        this.context = context;
        traceThread = new HandlerThread("Cloud-Storage-Trace",
                Process.THREAD_PRIORITY_BACKGROUND);
        traceThread.start();
        traceHandler = new TraceHandler(this, traceThread.getLooper());
    }

    /**
     * Drops any queued flush before sending a new one, so bursts of calls collapse into one
     * report. The message queues behind tasks already posted, so those traces are included.
     */
    public void requestFlush() {
        if (traceHandler != null) {
            traceHandler.removeMessages(MSG_TYPE_REPORT_ACTION);
            traceHandler.sendEmptyMessage(MSG_TYPE_REPORT_ACTION);
        }
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static TraceLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TraceLogger(context);
                }
            }
        }

        return instance;
    }

    /**
     * Submit async logs of assets, include counts of image/video/cloud/recycle.
     *
     * @param suffix describe suffix of the trace
     */
    public void submitAssetInfo(String suffix) {
        // Counting runs on the trace thread; its result is queued back onto the same thread
        // through submitTraceRequest.
        traceHandler.post(new ImageCountReporter(this, suffix));
    }

    public void submitClearThumb(final int curProgress, final int maxProgress,
            String describe) {
        // Example: 3 of 10 gives "delete: 3, all: 10", grouped under "ClearThumb_" plus describe.
        String detail = "delete: " + curProgress + ", all: " + maxProgress;
        submitTraceRequest(detail, "ClearThumb", describe, true);
    }

    public void submitFileDelete(final String filePath, String describe) {
        submitTraceRequest(filePath, "FileDelete", describe, true);
    }

    public void submitTraceRequests(final List<String> filePaths, String traceType, String describe,
            boolean force) {
        for (String path : filePaths) {
            submitTraceRequest(path, traceType, describe, force);
        }
        // One flush after the loop covers every path posted above.
        requestFlush();
    }

    public void submitTraceRequest(final String filePath, String traceType, String describe,
            boolean force) {

        // Null or empty entries are dropped, so they never appear in the counts.
        if (TextUtils.isEmpty(filePath)) {
            LogUtil2.error(TAG, "submitTraceRequest file path is null or " +
                    "empty, so return.");
            return;
        }
        if (traceThread == null) {
            LogUtil2.error(TAG, "submitTraceRequest mTraceThread is null, so reutrn.");
            return;
        }

        LogUtil2.verbose(TAG, "submitTraceRequest filePath = " + filePath
                + ", describe = " + traceType + "_" + describe);

        long time = System.currentTimeMillis();
        // Runs addTrace on the trace thread in posting order.
        traceHandler.post(new TraceAddTask(this, filePath, traceType, describe));
    }

    /**
     * Example: two calls with type "FileDelete" and describe "x" give key "FileDelete_x" holding
     * both paths, reported later as count 2.
     */
    void addTrace(final String filePath, String traceType, String describe) {
        synchronized (TraceLogger.class) {
            String key = traceType + "_" + describe;
            List<String> values = pendingTraces.get(key);
            if (values == null) {
                values = new ArrayList<>();
                pendingTraces.put(key, values);
            }
            values.add(filePath);
        }
    }

    void reportUserActions() {
        // Copies and clears the map under the lock, so addTrace is not blocked while events are
        // reported.
        Map<String, List<String>> tmpTrace = new HashMap<>();

        synchronized (TraceLogger.class) {
            if (pendingTraces.isEmpty()) {
                return;
            }
            tmpTrace.putAll(pendingTraces);
            pendingTraces.clear();
        }

        Map<String, String> map;
        for (Map.Entry<String, List<String>> traceEntry : tmpTrace.entrySet()) {
            List<String> values = traceEntry.getValue();
            // Empty lists are skipped, so each reported group has a count of at least 1.
            if (values.isEmpty()) {
                continue;
            }
            map = new HashMap<>();
            map.put("describe", traceEntry.getKey());
            map.put("count", String.valueOf(values.size()));
            map.put("date", String.valueOf(System.currentTimeMillis()));

            CloudUtils.reportGalleryEvent(context, "2020003", 20008127, map);
            LogUtil2.debug(TAG, "userActionStatistics, map=" + map.toString());
        }
    }

    /**
     * Deletes the trace_OCloud files in the trace log directory.
     */
    public void deleteTraceFile() {
        // Deletes only regular files whose names start with "trace_OCloud" in a fixed directory on
        // primary external storage; other files and subdirectories stay. Exceptions are logged and
        // swallowed.
        try {
            if (context == null) {
                LogUtil2.debug(TAG, "deleteTraceFile   mContext = null");
                return;
            }
            String directory = "/storage/emulated/0" + "/ColorOS/TraceLog/";

            File traceFilePathDir = new File(directory);
            if (traceFilePathDir.exists() && traceFilePathDir.isDirectory()) {
                File[] listFiles = traceFilePathDir.listFiles();
                if (listFiles == null) {
                    LogUtil2.debug(TAG, "deleteTraceFile   files = null");
                    return;
                }
                List<File> logFiles = Arrays.asList(listFiles);
                for (File file : logFiles) {
                    if (file.isFile() && file.exists()
                            && file.getName().startsWith("trace_OCloud")) {
                        boolean delSuccess = file.delete();
                        LogUtil2.debug(TAG, "deleteTraceFile   delSuccess =" + delSuccess);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logThrowable("deleteTraceFile  ", e, TAG);
        }
    }
}
