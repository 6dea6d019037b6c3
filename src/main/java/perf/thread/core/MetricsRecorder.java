package perf.thread.core;

import android.os.Process;

/**
 * Marks the calling thread with a work mode before it runs sync work. Mode 2 is background work
 * meant for the little cores; here it lowers the thread to background priority, the nearest the
 * platform offers. Other modes leave the thread as it is.
 */
public final class MetricsRecorder {
    private static final MetricsRecorder INSTANCE = new MetricsRecorder();

    private MetricsRecorder() {
    }

    public static MetricsRecorder getInstance() {
        return INSTANCE;
    }

    public void setThreadMode(int mode) {
        if (mode == 2) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Same as setThreadMode, called at the start of each message or task.
     */
    public void record(int mode) {
        setThreadMode(mode);
    }
}
