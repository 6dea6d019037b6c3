/*
 * Delivers transfer outcomes to the TransferCallback registered for each module. The single
 * instance subscribes itself to the default EventBus, so upload and download progress events and
 * failed FileBatch posts reach it on the posting thread. Callbacks are looked up by module through
 * CloudSyncFilesManager's operator on every delivery, which is where register stores them.
 * notifyResult sends a row's result to the upload or download method according to the row type.
 * collectBatchResults reads a batch's rows back from SyncInfoProvider to gather its finished
 * transfers.
 */
package com.oppo.ocloud.clouddisk;

import android.database.Cursor;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.util.LogUtil2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Hands transfer results and progress to the TransferCallback registered for the transfer's
 * module (kept in CloudSyncFilesManager's RequestRegistry): results from SyncTask, progress from
 * the uploaders' and downloaders' events, and failed batches (no host) from SyncManager.
 */
public final class StreamSyncRegistry {
    private static final String TAG = "CloudDiskStreamSyncRegistry";
    private static volatile StreamSyncRegistry sInstance;

    private StreamSyncRegistry() {
        // Event subscriptions only begin once getInstance has run for the first time.
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still build and
     * register exactly one instance.
     */
    public static StreamSyncRegistry getInstance() {
        if (sInstance == null) {
            synchronized (StreamSyncRegistry.class) {
                if (sInstance == null) {
                    sInstance = new StreamSyncRegistry();
                }
            }
        }
        return sInstance;
    }

    /**
     * The registry that reports on this row's transfer.
     */
    static StreamSyncRegistry forSyncInfo(SyncInfo info) {
        return getInstance();
    }

    public void register(String module, TransferCallback callback) {
        CloudSyncFilesManager.getInstance().getOperator().put(callback, module);
    }

    TransferCallback callbackFor(String module) {
        // A null module returns null without consulting the map. Each caller skips delivery when
        // there is no callback.
        return module == null ? null : CloudSyncFilesManager.getInstance().getOperator().getEntries().get(module);
    }

    /**
     * Fills list with the finished uploads of the batch; false (list untouched) while any row of
     * the batch is still to be transferred or none succeeded.
     */
    boolean collectBatchResults(long batch, int type, ArrayList<StreamSyncFileParams> list) {
        // The rows are those sharing both the batch number and the transfer type.
        Cursor cursor = SyncInfoProvider.getInstance().query(new SyncInfoProvider.SyncInfoQuery()
                .setSelection("batch = ? AND sync_type = ?")
                .setSelectionArgs(new String[]{String.valueOf(batch), String.valueOf(type)}));
        if (cursor == null) {
            return false;
        }
        ArrayList<StreamSyncFileParams> done = new ArrayList<>();
        try {
            SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(null, cursor);
            while (cursor.moveToNext()) {
                SyncInfo info = new SyncInfo();
                reader.fillSyncInfo(info);
                int status = info.getStatus();
                // Any status below 200 means a row is still pending, and the method returns false
                // at once. Statuses above 200 are skipped: statuses 200 and 404 give one entry and
                // true, while 404 and 500 give false.
                if (status < 200) {
                    return false;
                }
                if (status == 200) {
                    // Each status-200 row is rebuilt as params with no task or runnable and tagged
                    // with result code 2.
                    StreamSyncFileParamsWrap params = new StreamSyncFileParamsWrap(info, null, null);
                    params.setResult(2);
                    done.add(params);
                }
            }
        } finally {
            cursor.close();
        }
        if (done.isEmpty()) {
            return false;
        }
        // The list is filled only after every row is read, so any false return leaves the caller's
        // list unchanged.
        list.addAll(done);
        return true;
    }

    void notifyResult(SyncInfo info, StreamSyncFileParams params) {
        TransferCallback callback = callbackFor(info.getModule());
        if (callback == null) {
            LogUtil2.warning(TAG, "no callback for module " + info.getModule());
            return;
        }
        // Row type 1 goes to the upload callback; every other type goes to the download callback.
        if (info.getType() == 1) {
            callback.onUploadResult(params);
        } else {
            callback.onDownloadResult(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUploadProgress(UploadProgressEvent event) {
        StreamSyncFileParams params = event.getParams();
        TransferCallback callback = params == null ? null : callbackFor(params.getModule());
        if (callback != null) {
            callback.onUploadProgress(params, event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDownloadProgress(DownloadProgressEvent event) {
        StreamSyncFileParams params = event.getParams();
        TransferCallback callback = params == null ? null : callbackFor(params.getModule());
        if (callback != null) {
            callback.onDownloadProgress(params, event.getProgress());
        }
    }

    /**
     * A batch that could not start (no host): each file is reported as failed by the network.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBatchFailed(FileBatch batch) {
        // A batch with no file list is dropped silently.
        if (batch.getFiles() == null) {
            return;
        }
        for (StreamSyncFileParams params : batch.getFiles()) {
            TransferCallback callback = callbackFor(params.getModule());
            if (callback == null) {
                continue;
            }
            // The result code is written onto the batch's own params objects before they are
            // handed to the callback.
            params.setResult(4);
            // The callback method is picked by the batch count, not by transfer type: a one-file
            // batch goes to onUploadResult, and any other count goes to onDownloadResult.
            if (batch.getCount() == 1) {
                callback.onUploadResult(params);
            } else {
                callback.onDownloadResult(params);
            }
        }
    }
}
