package com.coloros.cloud.syncfile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.coloros.cloud.util.LogUtil2;

/**
 * The SyncHost of SyncFileService. refresh re-reads the network state before the pending rows are
 * looked at again, and when a row waits for the network (status 194).
 */
class SyncRetryable implements SyncHost {
    private final Context context;
    private volatile boolean networkConnected;

    SyncRetryable(Context context) {
        this.context = context;
    }

    void refresh() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        networkConnected = info != null && info.isConnected();
        LogUtil2.debug("SyncRetryable", "refresh networkConnected = " + networkConnected);
    }
}
