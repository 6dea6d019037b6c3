/*
 * Callback contract for transfers, with single and batch results for uploads and downloads, a
 * separate foreground-download result, and per-file progress given as a double percent; result
 * methods return a boolean.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

public interface TransferCallback {
    boolean onBatchDownloadResults(final java.util.ArrayList<StreamSyncFileParams> result);

    boolean onBatchUploadResults(final java.util.ArrayList<StreamSyncFileParams> result);

    void onDownloadProgress(StreamSyncFileParams syncParams, double percent);

    boolean onDownloadResult(final StreamSyncFileParams result);

    boolean onForegroundDownloadResult(final StreamSyncFileParams result);

    void onUploadProgress(StreamSyncFileParams syncParams, double percent);

    boolean onUploadResult(final StreamSyncFileParams result);

}
