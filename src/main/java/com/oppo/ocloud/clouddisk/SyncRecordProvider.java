package com.oppo.ocloud.clouddisk;

import android.net.Uri;

/**
 * The table URIs of SyncProvider (authority com.oppo.ocloud.clouddisk.SyncProvider): the transfer
 * rows, shared uploads, the per-file transfer statistics (remedy) and the download/upload info.
 */
public final class SyncRecordProvider {
    public static final String AUTHORITY = "com.oppo.ocloud.clouddisk.SyncProvider";

    public static final Uri CLOUDDISK_URI = Uri.parse("content://" + AUTHORITY + "/clouddisk_all_syncs");
    /** The transfer rows, addressed by sync_id when an id is appended. */
    public static final Uri CONTENT_URI = CLOUDDISK_URI;
    public static final Uri SHARE_UPLOAD_URI = Uri.withAppendedPath(CLOUDDISK_URI, "upload");
    public static final Uri REMEDY_URI = Uri.withAppendedPath(CLOUDDISK_URI, "remedy");
    public static final Uri DOWNLOAD_INFO_URI = Uri.withAppendedPath(CLOUDDISK_URI, "downloadinfo");
    public static final Uri UPLOAD_INFO_URI = Uri.withAppendedPath(CLOUDDISK_URI, "uploadinfo");

    private SyncRecordProvider() {
    }
}
