package com.coloros.cloud.syncfile;

import android.content.Context;

/**
 * Per-service settings handed from SyncFileService to each SyncInfo and its SyncTask; it keeps the
 * service's context.
 */
class SyncConfig {
    final Context context;

    SyncConfig(Context context) {
        this.context = context;
    }
}
