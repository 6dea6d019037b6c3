/*
 * Plain holder for one app the market could not download, with its package name, display name and
 * error code, each settable and readable without checks.
 */
package com.coloros.cloud.sdk.market;

public class DownloadFailedApp {

    private String mErrorCode;

    private String mPackageName;

    private String mAppName;

    public String getAppName() {
        return mAppName;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
