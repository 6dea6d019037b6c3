/*
 * Keeps two running byte totals, completed and pending, that callers add to as chunks succeed or
 * fail; both start at zero and are never reset.
 */
package com.oppo.ocloud.clouddisk;

public class TransferCounter {

    private long pendingBytes = 0;

    private long completedBytes = 0;

    public long getCompletedBytes() {
        return this.completedBytes;
    }

    public long getPendingBytes() {
        return this.pendingBytes;
    }

    public TransferCounter() {
    }

    public void addCompletedBytes(long newBytes) {
        completedBytes += newBytes;
    }

    public void addPendingBytes(long newBytes) {
        pendingBytes += newBytes;
    }
}
