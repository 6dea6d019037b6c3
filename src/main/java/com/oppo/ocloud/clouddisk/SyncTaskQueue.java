package com.oppo.ocloud.clouddisk;

/**
 * Names the signal by which a queued transfer (SyncTask) is told to stop between chunks.
 */
public final class SyncTaskQueue {

    public interface CancelSignal {
        boolean isCancelled();
    }

    private SyncTaskQueue() {
    }
}
