/*
 * Handles the manager's storage and limit messages on the given looper. what 14 passes the
 * Bundle's server_storage_free_size to onServerStorage, 15 refreshes the temperature tip, 16
 * refreshes limits, and any other value does nothing.
 */
package com.coloros.cloud.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncMessageHandler extends Handler {
    final CloudSyncFilesManager manager;

    SyncMessageHandler(CloudSyncFilesManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what != 14) {
            if (what == 15) {
                this.manager.refreshTemperatureTip(this.manager.mContext);
            } else if (what == 16) {
                this.manager.refreshLimits(this.manager.mContext);
            }
        } else {
            this.manager.onServerStorage(this.manager.mContext, msg.getData().getInt("server_storage_free_size"));
        }
    }
}
