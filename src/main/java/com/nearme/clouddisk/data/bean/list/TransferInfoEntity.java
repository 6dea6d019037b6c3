/*
 * Groups the progress details of one upload or download: the file id, the speed and percentage as
 * text, and an int status.
 */
package com.nearme.clouddisk.data.bean.list;

/**
 * 上传 / 下载 信息
 */
public class TransferInfoEntity {
    private String fileId;
    private String netSpeed;
    private String percentage;
    /**
     * Its accessors keep this spelling as getTransferStaute and setTransferStaute.
     */
    private int transferStaute;

    public String getFileId() {
        return this.fileId;
    }

    public String getNetSpeed() {
        return this.netSpeed;
    }

    public String getPercentage() {
        return this.percentage;
    }

    public int getTransferStaute() {
        return this.transferStaute;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setTransferStaute(int transferStaute) {
        this.transferStaute = transferStaute;
    }
}
