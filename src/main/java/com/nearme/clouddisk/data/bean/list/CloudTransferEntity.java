/*
 * Extends CloudFileEntity with transfer details: a local path, a transfer type and status as ints,
 * and a failure reason kept as a String. It adds only plain getters and setters, so any other
 * behavior comes from the parent class.
 */
package com.nearme.clouddisk.data.bean.list;

public class CloudTransferEntity extends CloudFileEntity {
    /**
     * Text reason, unlike the int failReason plus failReasonStr pair in CloudFileTransEntity.
     */
    private String failReason;
    private String localPath;
    private int transferStatus;
    private int transferType;

    public String getFailReason() {
        return this.failReason;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public int getTransferStatus() {
        return this.transferStatus;
    }

    public int getTransferType() {
        return this.transferType;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }
}
