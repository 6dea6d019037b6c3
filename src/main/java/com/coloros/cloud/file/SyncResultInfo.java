/*
 * An immutable pair of a sync result code and a finished flag, both fixed at construction and
 * exposed only through getters.
 */
package com.coloros.cloud.file;

public class SyncResultInfo {

    /**
     * result of this sync.
     */
    private int resultCode;

    /**
     * is Sync is finished.
     */
    private boolean isFinished;

    public SyncResultInfo(int code, boolean finished) {
        resultCode = code;
        isFinished = finished;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isFinished() {
        return isFinished;
    }
}
