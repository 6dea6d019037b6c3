/*
 * Performs one sync attempt for a provider row on a pool worker and writes the outcome back to the
 * provider. run() rechecks the row's status, finds the listener registered for the file, then
 * picks a transfer class by sync type: FileUploader or ResumeUploader for 1, FileDownloader for 2,
 * ThumbnailDownloader for 3, ShareFileDownloader for 4, BucketDownloadTask for 5 and
 * HostDownloadTask for 6. On success it sets the row's status to 200 and notifies and removes the
 * listeners. On failure it raises the row's retried count, which SyncFileService.updateLocked uses
 * to stop selecting the row after three. compareTo lets a priority queue take higher-priority
 * tasks first.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import text.LogHelper;
import app.upload.callback.MediaPayload;
import app.upload.callback.UploadOptions;
import app.upload.callback.UploadToken;
import com.coloros.cloud.CloudApplication;
import app.upload.crypto.CloudSettings;
import app.upload.config.ListenerConfig;
import app.upload.response.ResponseInfo;
import perf.thread.core.MetricsRecorder;

import com.coloros.cloud.file.SyncResultInfo;
import com.coloros.cloud.share.download.BucketDownloadTask;
import com.coloros.cloud.share.download.HostDownloadTask;
import com.coloros.cloud.share.download.ShareFileDownloader;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SyncTask implements Runnable, Comparable {
    private final Context context;
    private final ListenerConfig config;
    private int priority;
    private final SyncInfo taskInfo;

    /**
     * Failure count at which listeners are told: with 1, a first failure (retried 0, 0 + 1 >= 1)
     * already reaches it. The row stays eligible in updateLocked until retried reaches 3, but it
     * is only submitted again if a listener for it is registered again.
     */
    private int maxRetries = 1;

    // Higher priority tasks sort first.
    public int compareTo(Object o) {
        // Reversed order: a task with priority 100 compared with one of priority 2 returns -1, so
        // the priority-100 task comes out of a priority queue first.
        SyncTask another = (SyncTask) o;
        if (priority < another.priority) {
            return 1;
        } else if (priority > another.priority) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Cancel check passed to ResumeUploader, FileDownloader and ShareFileDownloader.
     */
    private SyncCallback listener = new NoCancelCheck(this);

    public interface SyncCallback {
        boolean isCanceled();
    }

    public SyncTask(Context context, SyncHost syncHost, SyncInfo info, SyncConfig taskHelper,
                    SyncNotifier syncManager, ListenerConfig config,
                    ThreadPoolExecutor downloadExecutor, SyncFileService service) {
        this.context = context;
        taskInfo = info;
        // The priority is copied once here, so later changes on the SyncInfo do not reorder a task
        // that is already queued.
        priority = info.getPriority();
        this.config = config;
    }

    @Override
    public void run() {
        MetricsRecorder.getInstance().record(2);

        // Reads the status from the provider rather than from the SyncInfo snapshot, since the row
        // may have changed after the task was queued.
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(SyncContract.ALL_SYNCS_URI, this.taskInfo.rowId),
                new String[]{"status"}, null, null, null);
        int syncStatus;
        try {
            // If no row comes back, 190 stays; it never equals 200, so the attempt goes ahead.
            syncStatus = 190;
            if (c.moveToFirst()) {
                syncStatus = c.getInt(0);
            }
        } finally {
            c.close();
        }

        // Skips only when the row is at 200 and the in-memory byte counts match; status 200 with a
        // partial count runs again.
        if (syncStatus == 200 && this.taskInfo.getCurrentBytes() == this.taskInfo.getTotalBytes()) {
            LogUtil2.debug("SyncThread", LogHelper.start("already finish :")
                    .append(this.taskInfo.getFilePath()).toString());
            return;
        }
        String storageKey;
        if (this.taskInfo.getSyncType() == 1) {
            storageKey = this.taskInfo.getMd5();
        } else {
            storageKey = this.taskInfo.getFileId();
        }
        // Same key choice as updateLocked, so this finds the listener that caused the submit if it
        // is still registered.
        SyncFileKey fileKey = SyncNotifier.getInstance().findListener(this.taskInfo.getSyncType(), this.taskInfo.getFilePath(), storageKey);
        // Without a listener nothing is transferred, and the row's status and retry count are left
        // unchanged.
        if (fileKey == null) {
            LogUtil2.error("SyncThread", LogHelper.start("can not find :")
                    .append(this.taskInfo.getSyncType()).append(" ")
                    .append(this.taskInfo.getFilePath()).append(" ").append(storageKey).toString());
            ResponseInfo responseInfo = ResponseInfo.fromException(
                    new FileNotFoundException("can not find the file."));
            new SyncResponse(responseInfo, null);
        } else {
            // The listener's category supplies the token, file list, extra callback and source
            // fields used by every branch.
            CloudSyncManager.SyncTask task = fileKey.category;
            Object files = task.files;
            SyncResponse result = null;
            switch (this.taskInfo.getSyncType()) {
                // Types 1 to 3 first post a SyncResultInfo event (0 for type 1, 1 for types 2 and
                // 3); types 4 to 6 post none.
                case 1:
                    File file = new File(fileKey.path);
                    SyncResultInfo syncResultInfo = new SyncResultInfo(0, true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(syncResultInfo);
                    // Only the first token whose access key equals the row's file path is used; if
                    // none matches, result stays null.
                    for (UploadToken token : (List<UploadToken>) files) {
                        // Files no larger than singleUploadLimit go through FileUploader in one
                        // request; larger files fall through to ResumeUploader.
                        if (token.getAccessKey().equals(this.taskInfo.getFilePath()) && file.length() <= this.config.singleUploadLimit) {
                            result = new FileUploader().upload(SyncClientManager.getInstance().getClient(task.token),
                                    file,
                                    token.getSecretKey(),
                                    this.taskInfo.getRecord(),
                                    token.getBucket(),
                                    token.getRegion(),
                                    (MediaPayload) task.extraCallback,
                                    task.token,
                                    this.context,
                                    this.taskInfo.getUri(),
                                    false);
                            break;
                        } else if (token.getAccessKey().equals(this.taskInfo.getFilePath())) {
                            int manufacturer = CloudSettings.getManufacturer(CloudApplication.appContext.getApplicationContext());
                            ResumeUploader uploader = new ResumeUploader(this.context,
                                    SyncClientManager.getInstance().getClient(task.token),
                                    file,
                                    (MediaPayload) task.extraCallback,
                                    this.taskInfo,
                                    token.getSecretKey(),
                                    this.taskInfo.getRecord(),
                                    token.getBucket(),
                                    token.getRegion(),
                                    ListenerConfig.Flags.skipChecks || file.length() >= this.config.chunkUploadLimit,
                                    ListenerConfig.Flags.skipChecks || (manufacturer >= 50 && manufacturer <= 99),
                                    task.token,
                                    false);
                            result = uploader.upload(0, this.listener);
                            break;
                        }
                    }
                    break;
                case 2:
                    SyncResultInfo syncResultInfo2 = new SyncResultInfo(1, true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(syncResultInfo2);
                    // URL is the base for the token, then "/v1/stat/", then the encoded file id.
                    String url = UploadSessionUtils.getBaseUrl(task.token) + "/v1/stat/" + CloudUtils3.encodeBase64Wrapped(this.taskInfo.getFileId());
                    // The last argument is 4 for a row with priority 100 and 2 for any other
                    // priority.
                    result = new FileDownloader(url, this.taskInfo.getFileId(), this.taskInfo.getFilePath(), this.taskInfo.getRecord(), SyncClientManager.getInstance().getClient(task.token), this.config, this.taskInfo, this.context, (UploadOptions) task.extraCallback, false, this.taskInfo.getPriority() == 100 ? 4 : 2).download(0, task.token, this.listener);
                    break;
                case 3:
                    SyncResultInfo syncResultInfo3 = new SyncResultInfo(1, true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(syncResultInfo3);
                    result = new ThumbnailDownloader().downloadThumbnail(this.taskInfo.getFileId(), this.taskInfo.getFilePath(), this.taskInfo.getRecord(), null, null, SyncClientManager.getInstance().getClient(task.token), 0, task.token, false, 3, null);
                    break;
                case 4:
                    result = new ShareFileDownloader(null, this.taskInfo.getFileId(), this.taskInfo.getFilePath(), this.taskInfo.getRecord(), SyncClientManager.getInstance().getClient(task.token), task.sourceTag, task.sourceId, this.config, this.taskInfo, this.context, (UploadOptions) task.extraCallback, true, 4).download(0, task.token, this.listener);
                    break;
                case 5:
                    result = new BucketDownloadTask(task.sourceTag, task.sourceId).downloadThumbnail(
                            this.taskInfo.getFileId(),
                            this.taskInfo.getFilePath(),
                            this.taskInfo.getRecord(),
                            null,
                            null,
                            SyncClientManager.getInstance().getClient(task.token),
                            0,
                            task.token,
                            true,
                            5,
                            this.taskInfo.getMimeType()
                    );
                    break;
                case 6:
                    result = new HostDownloadTask(task.sourceH5, task.sourceId, task.shareCode).downloadThumbnail(
                            this.taskInfo.getFileId(),
                            this.taskInfo.getFilePath(),
                            this.taskInfo.getRecord(),
                            null,
                            null,
                            SyncClientManager.getInstance().getClient(task.token),
                            0,
                            task.token,
                            true,
                            6,
                            this.taskInfo.getMimeType()
                    );
                    break;
            }
            // A null result (no matching token or an unlisted type) ends run() with no provider
            // update and no notification.
            if (result != null) {
                if (result.getResponseInfo().isOk()) {
                    LogUtil2.debug("SyncThread", LogHelper.start("type:")
                            .append(this.taskInfo.getSyncType()).append("  file ")
                            .append(this.taskInfo.getFilePath()).append(" OK ").toString());
                    ContentValues contentValues = new ContentValues();
                    // Status 200 removes the row from updateLocked's pending query.
                    contentValues.put("status", Integer.valueOf(200));
                    this.context.getContentResolver().update(this.taskInfo.getUri(), contentValues, null, null);
                    String filePath = this.taskInfo.getFilePath();
                    // Types 2 and 4 report result.getExtra() as the second path instead of the
                    // row's file path.
                    if (this.taskInfo.getSyncType() == 2 || this.taskInfo.getSyncType() == 4) {
                        filePath = result.getExtra();
                    }
                    String id = this.taskInfo.getFileId();
                    if (this.taskInfo.getSyncType() == 1) {
                        id = this.taskInfo.getMd5();
                        // For uploads the listener id is the md5, and upload rows with that md5
                        // are deleted.
                        this.context.getContentResolver().delete(SyncContract.UPLOAD_SYNCS_URI, "sync_file_md5 = ?", new String[]{id});
                    }
                    SyncNotifier.getInstance().notifyAndRemoveListeners(this.taskInfo.getSyncType(), this.taskInfo.getFilePath(), filePath, id, result.getResponseInfo());
                    SyncNotifier.getInstance().removeListener(fileKey);
                } else {
                    ContentValues contentValues = new ContentValues();
                    // The new count is built from the SyncInfo's retried value, not read again
                    // from the provider.
                    contentValues.put("retried", Integer.valueOf(this.taskInfo.getRetried() + 1));
                    this.context.getContentResolver().update(this.taskInfo.getUri(), contentValues, null, null);
                    // May be null; in that case the log prints null for the headers.
                    okhttp3.Response httpResponse = result.getResponseInfo().response;
                    LogUtil2.error("SyncThread", LogHelper.start("type:")
                            .append(this.taskInfo.getSyncType()).append("  sync ")
                            .append(this.taskInfo.getFilePath()).append(" FAIL ")
                            .append(result.getResponseInfo())
                            .append(" header:")
                            .append(httpResponse != null ? httpResponse.request().headers() : null)
                            .append(" fileId:")
                            .append(this.taskInfo.getFileId()).toString());
                    if (this.taskInfo.getRetried() + 1 >= this.maxRetries) {
                        String filePath = this.taskInfo.getFilePath();
                        // On this path only type 2 uses result.getExtra(); type 4 keeps the row's
                        // file path.
                        if (this.taskInfo.getSyncType() == 2) {
                            filePath = result.getExtra();
                        }
                        String id = this.taskInfo.getFileId();
                        if (this.taskInfo.getSyncType() == 1) {
                            id = this.taskInfo.getMd5();
                        }
                        SyncNotifier.getInstance().notifyAndRemoveListeners(this.taskInfo.getSyncType(), this.taskInfo.getFilePath(), filePath, id, result.getResponseInfo());
                        SyncNotifier.getInstance().removeListener(fileKey);
                    }
                }
            }
        }
    }
}
