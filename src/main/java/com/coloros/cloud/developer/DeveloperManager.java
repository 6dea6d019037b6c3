/*
 * Runs one developer log-collection session at a time as a singleton state machine.
 * startNewSession creates a timestamped folder under dataDir, starts a logcat recorder and a
 * memory dump task, and arms a 15-minute timeout that stops both. Once both finished flags are set
 * while logging, checkStartPrepareTask moves to STATUS_PREPARE and runs PrepareFileTask in the
 * background. After that, canPushLogging gates startUpload, which hands the session files to
 * UploadTask. reset deletes the whole data directory on a background thread. Each status change is
 * reported to the single StatusListener as an old/new pair.
 */
package com.coloros.cloud.developer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DeveloperManager {
    private static final String TAG = "DeveloperManager";

    /**
     * Session states. They are only compared for equality, and STATUS_ERROR together with
     * lastError decides whether an upload may be retried.
     */
    static final int STATUS_INITED = 0;
    static final int STATUS_LOGGING = 1;  // running log tasks,
    static final int STATUS_PREPARE = 3;
    static final int STATUS_LOGGED = 4;
    static final int STATUS_UPLOADING = 5;
    static final int STATUS_ERROR = 6;
    static final int STATUS_RESET = 7; // delete the log files

    private static final int MSG_LOG_TIMEOUT = 1;

    /**
     * Error codes kept in lastError and passed to StatusListener.onErrorCode. A value of 0 means
     * no error.
     */
    static final int ERROR_IO = 8;
    static final int ERROR_PERMISION = 16;

    /**
     * Collection limit in milliseconds: 15 * 60 * 1000 = 900000, which is 15 minutes counted from
     * startNewSession.
     */
    private static final long LOG_COLLECT_TIMEOUT = 15 * 60 * 1000;

    private static DeveloperManager sInstance;

    /**
     * Runs on the main looper. On timeout it only sets stopped and stops both tasks, so status
     * stays STATUS_LOGGING until the tasks report back.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOG_TIMEOUT:
                    stopped = true;
                    if (logcatTask != null) {
                        logcatTask.stop();
                    }
                    if (memoryTask != null) {
                        memoryTask.stop();
                    }
                    break;
            }
        }
    };

    private final Context context;
    StatusListener listener;

    int status;
    private LogFiles logFiles;
    /**
     * Set once a stop has been requested, either by stopLogging or by the timeout, so a second
     * stopLogging in the same session does nothing.
     */
    private boolean stopped;

    /**
     * Completion flags for the logcat and memory tasks. startNewSession clears both, and both must
     * be true before the session leaves STATUS_LOGGING.
     */
    boolean logFinished;
    boolean memFinished;
    int lastError;

    private File dataDir;
    private SimpleDateFormat dateFormat;
    private GregorianCalendar calendar;

    PrepareFileTask infoTask;
    private final PrepareFileTask.PrepareListener prepareCallback = new PrepareFileListener(this);

    LogcatRecorder logcatTask;
    private final LogcatRecorder.LogcatCallback logcatCallback = new DumpLogListener(this);

    DumpMemTask memoryTask;
    private final DumpMemTask.DumpListener memCallback = new LogStateListener(this);

    final class CleanupRunnable implements Runnable {
        final DeveloperManager manager = DeveloperManager.this;

        @Override
        public void run() {
            // Deletes the whole data directory, which removes every session folder and zip, not
            // only the current one. A ResetStatusTask is then posted to the main thread.
            CloudUtils.deleteFile(dataDir);

            ThreadUtils.runOnMainThread(new ResetStatusTask(this));
        }
    }

    UploadTask uploadTask;
    private final UploadTask.UploadCallback uploadCallback = new TaskListener(this);

    public static boolean enableUpload = true;

    /**
     * Paths for one session: three text files inside the session directory, and a zip beside it
     * named after the directory plus .zip, so reset's deletion of dataDir removes the zip too.
     */
    public static final class LogFiles {
        public final List<File> files = new ArrayList<>();
        public final File logFile;
        public final File memFile;
        public final File infoFile;
        public final File zipFile;

        public LogFiles(File file) {
            logFile = new File(file, "log.txt");
            memFile = new File(file, "mem.txt");
            infoFile = new File(file, "info.txt");
            zipFile = new File(file.getAbsolutePath() + ".zip");
        }

        /**
         * Sums only the three text files. A file that does not exist counts as 0, because
         * File.length returns 0 for it. The extra files list and the zip are left out.
         */
        public long totalSize() {
            long total = 0;

            total += logFile.length();
            total += memFile.length();
            total += infoFile.length();

            return total;
        }
    }

    public static interface StatusListener {
        public void onErrorCode(int error);

        public void onStatusChanged(int oldStatus, int newStatus);
    }

    private DeveloperManager(Context context) {
        this.stopped = false;
        this.status = STATUS_INITED;
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();

        String path = "/storage/emulated/0" + File.separator + "ColorOS" + File.separator + "Cloud"
                + File.separator + "log";
        dataDir = new File(path);
        LogUtil2.debug(TAG, "DeveloperManager mDataDir " + dataDir.getAbsolutePath());
    }

    /**
     * The first caller's context creates the instance; contexts passed on later calls are ignored.
     */
    public static DeveloperManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeveloperManager(context);
        }

        return sInstance;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    // Goes back to the initial state once both log tasks have finished while still logging.
    void finishStoppedLogging() {
        // Reports lastError before the status change, so a listener sees the error code first.
        // Outside STATUS_LOGGING, for example after checkStartPrepareTask has moved to
        // STATUS_PREPARE, nothing happens.
        if (logFinished && memFinished && status == STATUS_LOGGING) {
            status = STATUS_INITED;
            if (listener != null) {
                listener.onErrorCode(lastError);
                listener.onStatusChanged(STATUS_LOGGING, status);
            }
        }
    }

    final void checkStartPrepareTask() {
        LogUtil2.debug(TAG, "checkStartPrepareTask mStatus " + status + " mLogFinish " + logFinished
                + " mMemFinish " + memFinished);
        // Keeps a second PrepareFileTask from starting once status has moved past STATUS_LOGGING.
        if (status != STATUS_LOGGING) {
            return;
        }

        // With only one of the two flags set, nothing happens, so this check has to run again
        // after the other flag is set.
        if (logFinished && memFinished) {
            status = STATUS_PREPARE;
            infoTask = new PrepareFileTask(context, logFiles);
            infoTask.setListener(prepareCallback);
            ThreadUtils.executeInBackground(infoTask);
        }
    }

    public boolean hasLogFiles() {
        if (!dataDir.isDirectory()) {
            return false;
        }

        // listFiles returns null on an I/O error, which counts here as having no files.
        File[] files = dataDir.listFiles();
        return files != null && files.length > 0;
    }

    public void reset() {
        // Refused while logging, preparing, uploading or already resetting, so files still in use
        // are not deleted.
        if (status == STATUS_INITED
                || status == STATUS_LOGGED
                || status == STATUS_ERROR) {
            final int oldStatus = status;
            status = STATUS_RESET;

            lastError = 0;

            // Cleared before the background delete, so getLogSize and startUpload have no file set
            // during STATUS_RESET.
            logFiles = null;

            ThreadUtils.executeInBackground(new CleanupRunnable());

            if (listener != null) {
                listener.onStatusChanged(oldStatus, status);
            }
        }
    }

    public void stopLogging() {
        // Status stays STATUS_LOGGING here; only the tasks' completion moves it on. Removing the
        // pending timeout stops it from stopping the tasks again later.
        if (status == STATUS_LOGGING && !stopped) {
            stopped = true;
            handler.removeMessages(MSG_LOG_TIMEOUT);
            if (logcatTask != null) {
                logcatTask.stop();
            }
            if (memoryTask != null) {
                memoryTask.stop();
            }
        }
    }

    public void startUpload(boolean isot) {
        LogUtil2.debug(TAG, "startUpload ");
        // Allowed only from STATUS_LOGGED, or from STATUS_ERROR after a permission failure, as
        // canPushLogging decides.
        if (!canPushLogging()) {
            return;
        }

        lastError = 0;
        final int oldStatus = status;
        status = STATUS_UPLOADING;

        uploadTask = new UploadTask(context, logFiles, isot);
        uploadTask.setCallback(uploadCallback);
        // enableUpload is read at each call, so changing the static flag affects only the next
        // upload.
        uploadTask.setUploadEnabled(enableUpload);
        ThreadUtils.executeInBackground(uploadTask);

        if (listener != null) {
            listener.onStatusChanged(oldStatus, status);
        }
    }

    public long getLogSize(boolean isot) {
        if (!canPushLogging() || logFiles == null) {
            return 0;
        }

        // Example: log 1000, mem 2000 and info 500 bytes, plus two extra files of 100 bytes each,
        // give 3700 with isot and 3500 without.
        long total = 0;
        if (isot) { // 上传所有文件,则把所有文件计算总和
            total += logFiles.totalSize();
            for (File file : logFiles.files) {
                total += file.length();
            }
        } else {
            total = logFiles.totalSize();
        }

        return total;
    }

    public boolean canPushLogging() {
        LogUtil2.debug(TAG, "canPushLogging mStatus " + status + " mLastError " + lastError);
        // A permission failure (16) leaves the session retryable; an IO error (8) does not.
        return
                status == STATUS_LOGGED
                        || (status == STATUS_ERROR && lastError == ERROR_PERMISION);
    }

    public void startNewSession() {
        // Starts only from a resting state. During logging, preparing, uploading or reset the call
        // is ignored and the listener is not told.
        if (status != STATUS_INITED
                && status != STATUS_LOGGED
                && status != STATUS_ERROR) {
            return;
        }

        final File workingDir = generateCurrentWorkingDirectory();
        // If no usable directory could be made, there is no state change and no listener call.
        if (workingDir == null) {
            return;
        }

        int oldStatus = status;
        status = STATUS_LOGGING;
        lastError = 0;
        logFiles = new LogFiles(workingDir);
        logFinished = false;
        memFinished = false;
        stopped = false;
        // Removing first makes sure only one timeout is pending, and it counts from this start.
        handler.removeMessages(MSG_LOG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_LOG_TIMEOUT, LOG_COLLECT_TIMEOUT);

        // Dropping the old prepare task leaves checkStartPrepareTask to create a fresh one for
        // this session.
        infoTask = null;

        logcatTask = new LogcatRecorder(logFiles.logFile);
        logcatTask.setCallback(logcatCallback);
        logcatTask.start();

        memoryTask = new DumpMemTask(context, logFiles.memFile);
        memoryTask.setListener(memCallback);
        memoryTask.start();

        if (listener != null) {
            listener.onStatusChanged(oldStatus, status);
        }
    }

    private File generateCurrentWorkingDirectory() {
        LogUtil2.debug(TAG, "generateCurrentWorkingDirectory dataDir =" + dataDir);
        // If the directory still cannot be made, null is returned and startNewSession does
        // nothing.
        CloudUtils.ensureDirectory(dataDir.getAbsolutePath());

        if (!dataDir.isDirectory()) {
            return null;
        }

        // Created once and reused. The pattern has one-second resolution, so two sessions started
        // in the same second need the suffixed names below.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        }

        if (calendar == null) {
            calendar = new GregorianCalendar();
        }

        calendar.setTimeInMillis(System.currentTimeMillis());
        final String date = dateFormat.format(calendar.getTime());
        File file = new File(dataDir, date);
        // mkdirs can fail without throwing, so isDirectory decides success. A name that already
        // exists, or one that fails to be created, falls through to the suffix loop.
        if (!file.exists()) {
            file.mkdirs();
            if (file.isDirectory()) {
                return file;
            }
        }

        // Tries date(0) through date(99), so at most 101 folders can be created in one second
        // before null is returned.
        for (int i = 0; i < 100; i += 1) {
            file = new File(dataDir, String.format("%s(%d)", date, i));
            if (!file.exists()) {
                file.mkdirs();
                if (file.isDirectory()) {
                    return file;
                }
            }
        }

        return null;
    }

    public final int getStatus() {
        return status;
    }

    public int getLastError() {
        return lastError;
    }
}
