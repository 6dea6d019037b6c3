/*
 * Holds the provider content URIs: one for every sync row, read by the service and its tasks, and
 * one for upload rows.
 */
package com.coloros.cloud.syncfile;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncContract implements BaseColumns {
    public static final Uri ALL_SYNCS_URI;
    public static final Uri UPLOAD_SYNCS_URI;

    static {
        ALL_SYNCS_URI = Uri.parse("content://com.coloros.cloud.syncfile.SyncProvider/all_syncs");
        UPLOAD_SYNCS_URI = Uri.parse("content://com.coloros.cloud.syncfile.SyncProvider/all_syncs/upload");
    }
}
