/*
 * Holds the outcome of one OCR recovery run: a result code string that the proxy reads and
 * rewrites, plus the data, OCR SDK and scene SDK versions copied from the server's last page.
 */
package com.coloros.cloud.ocr;

import text.LogHelper;

public class AgentResult {

    private long ocrSdkVersion;

    private String resultCode;

    private long sceneSdkVersion;

    private long dataVersion;

    /**
     * Starts as "fail", so a run that never sets a code reports failure.
     */
    public AgentResult() {
        this.resultCode = "fail";
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public long getOcrSdkVersion() {
        return this.ocrSdkVersion;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public long getSceneSdkVersion() {
        return this.sceneSdkVersion;
    }

    @Override
    public String toString() {
        // The result code is left out of this text; only the three versions are printed.
        return LogHelper.startMessage("AgentResult = [ mDataVersion = ").append(this.dataVersion).append(", mOcrSdkVersion = ").append(this.ocrSdkVersion).append(", mSceneSdkVersion = ").append(this.sceneSdkVersion).append(" ]").toString();
    }

    public long getDataVersion() {
        return this.dataVersion;
    }

    public void setOcrSdkVersion(long ocrSdkVersion) {
        this.ocrSdkVersion = ocrSdkVersion;
    }

    public void setSceneSdkVersion(long sceneSdkVersion) {
        this.sceneSdkVersion = sceneSdkVersion;
    }

    public void setDataVersion(long dataVersion) {
        this.dataVersion = dataVersion;
    }
}
