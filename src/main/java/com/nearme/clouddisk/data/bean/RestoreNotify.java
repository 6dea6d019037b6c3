package com.nearme.clouddisk.data.bean;

/**
 * Event asking the file list to refresh: local means the local data changed (such as a finished
 * download), otherwise files were restored on the server and the list is fetched again.
 */
public class RestoreNotify {
    private final boolean mIsLocal;

    public RestoreNotify() {
        this(false);
    }

    public RestoreNotify(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public boolean isLocal() {
        return mIsLocal;
    }
}
