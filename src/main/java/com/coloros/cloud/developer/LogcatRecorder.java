/*
 * Copies the output of "logcat -v threadtime" into a UTF-8 file on a background thread, until stop
 * is requested or the logcat stream ends. When recording ends, run posts a LogcatFinishRunnable
 * through runOnMainThread, which calls notifyFinished and then the callback. state moves from
 * INITED to RUNNING to FINISHED, so a recorder can be used once. stop and the worker share a
 * volatile flag and a lock, which lets a stop wake the polling wait at once. start switches
 * LogUtil2.loggable on, and stop or finishing switches it off.
 */
package com.coloros.cloud.developer;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class LogcatRecorder implements Runnable {
    public static interface LogcatCallback {
        // execute on main thread
        public void onDumpFinished(LogcatRecorder recorder);
    }

    private static final int STATE_INITED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FINISHED = 2;

    private final File outputFile;

    /**
     * Only start, stop and notifyFinished read or write this; the worker thread reads only
     * stopRequested.
     */
    private int state;
    private final Object lock = new Object();
    /**
     * Volatile so the worker loop sees a stop without taking the lock. The lock still guards the
     * wait, so a notify cannot slip past it.
     */
    private volatile boolean stopRequested = false;

    private LogcatCallback callback;

    public LogcatRecorder(File outputFile) {

        this.outputFile = outputFile;

        state = STATE_INITED;
    }

    public void setCallback(LogcatCallback callback) {
        this.callback = callback;
    }

    public void start() {
        LogUtil2.loggable = true;
        // A second start, or a start after finishing, does nothing.
        if (state == STATE_INITED) {
            state = STATE_RUNNING;
            ThreadUtils.executeInBackground(this);
        }
    }

    public void stop() {
        LogUtil2.loggable = false;
        // Before start or after finishing, this only turns logging off and leaves the flag unset.
        if (state == STATE_RUNNING) {
            synchronized (lock) {
                stopRequested = true;
                lock.notifyAll();
            }
        }
    }

    final void notifyFinished() {
        LogUtil2.loggable = false;
        // The state check makes the callback run at most once.
        if (state == STATE_RUNNING) {
            state = STATE_FINISHED;
            if (callback != null) {
                callback.onDumpFinished(this);
            }
        }
    }

    @Override
    public void run() {
        recordLogcat();

        ThreadUtils.runOnMainThread(new LogcatFinishRunnable(this));
    }

    private void recordLogcat() {
        // After this early return, or when the file cannot be opened, run still posts completion,
        // so the callback fires even though little or nothing was written.
        if (!CloudUtils.ensureParentDirectory(outputFile)) {
            return;
        }

        PrintWriter writer = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            writer = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (writer == null) {
            return;
        }

        try {
            final String threadTime = "-v threadtime";
            final String binary = "logcat " + threadTime;
            process = Runtime.getRuntime().exec(binary);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

            final char[] buffer = new char[4096];
            boolean eof = false;
            while (!stopRequested && !eof) {
                // Reads only when data is buffered or logcat has exited. After logcat exits, read
                // drains what is left and then returns -1, which ends the loop.
                if (reader.ready() || hasExited(process)) {
                    final int bytes = reader.read(buffer);
                    if (bytes >= 0) {
                        writer.write(buffer, 0, bytes);
                    } else {
                        eof = true;
                    }
                    continue;
                }

                synchronized (lock) {
                    // Checked again under the lock: stop sets the flag and notifies under the same
                    // lock, so a stop that lands between the loop test and here is not missed.
                    // Otherwise the wait ends after 1000 ms and the loop polls again.
                    if (!stopRequested) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloudUtils.closeSilently(writer);
            CloudUtils.closeSilently(reader);
            // logcat keeps running until it is killed, so the process is destroyed here whenever
            // the loop exits.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, which is
     * read here as not exited.
     */
    private static boolean hasExited(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }
}
