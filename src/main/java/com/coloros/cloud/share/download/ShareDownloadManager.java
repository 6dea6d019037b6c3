/*
 * Saves shared-album items into SHARE_DIR through CloudSyncManager while a cancellable progress
 * dialog is shown, and reports to a DownloadListener. startDownload gives each file a timestamped
 * destination, records it in items and destPaths, and queues one request per file. Each completion
 * reaches DownloadCallback, which marks the item finished, records successes and calls
 * checkAllFinished. When every counted file is finished, checkAllFinished closes the dialog, calls
 * onAllDone and, if this app is on top, shows a result message. finishDownload pauses and reports
 * every destination that did not succeed; setContext must be called first, because context is read
 * for message strings.
 */
package com.coloros.cloud.share.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import app.upload.callback.KeyCompletionHandler;
import app.upload.callback.UploadOptions;
import app.upload.response.ResponseInfo;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.DbBatchManager;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.event.DownloadFinishedEvent;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.SyncProviderManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.widget.CloudBackCancelDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * download manager for downloading share item into local
 */
public class ShareDownloadManager {

    private static final String TAG = "ShareManuDownloadManager";
    /**
     * Computed once when the class loads; it ends with a separator, so buildFilePath appends the
     * file name directly.
     */
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ColorOS/OCloud/ShareAlbum" + File.separator;

    /**
     * The single shared instance; all run state below lives in its fields.
     */
    public static final ShareDownloadManager INSTANCE = new ShareDownloadManager();
    Activity activity;
    /**
     * Maps fileId to destination path for the current run; finishDownload checks its keys against
     * successPaths, and a size of 1 selects the single-file error messages.
     */
    HashMap<String, String> destPaths = new HashMap<>();
    /**
     * Holds fileIds that finished OK; startDownload does not clear it, only finishDownload does.
     */
    private ArrayList<String> successPaths = new ArrayList<>();
    private ArrayList<String> failedPaths = new ArrayList<>();
    CloudBackCancelDialog dialog;
    DownloadListener listener;
    DownloadItemList items = new DownloadItemList();
    Context context;
    boolean hasVideo, hasImage;
    /**
     * True for a single-file save, which makes checkAllFinished show the plain saved title instead
     * of a counted one.
     */
    boolean resultShown;

    /**
     * buildFilePath formats the current time down to milliseconds with this pattern to name each
     * saved file.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
    /**
     * This one options object, with a progress listener bound to this manager, is passed to every
     * download request.
     */
    private UploadOptions downloadCallback = new UploadOptions(true, new DownloadProgressListener(this));

    public interface DownloadListener {

        void onFailed(ArrayList<String> failedList);

        void onStarted();

        void onAllDone();

        void onCancelled();
    }

    /**
     * Entry keyed by path (a fileId here); count is how many added entries share that key, and
     * progress 1.0 means finished, whether the file succeeded or failed.
     */
    class DownloadItem {
        private int count;
        private double progress;
        private long size;
        private String path;

        public DownloadItem(int count, String path, double progress, long size) {
            this.count = count;
            this.path = path;
            this.progress = progress;
            this.size = size;
        }

        public int getCount() {
            return count;
        }

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public long getSize() {
            return size;
        }
    }

    /**
     * The per-run list of entries; DownloadCallback.onComplete and the multi-file startDownload
     * lock on this object while they use it.
     */
    class DownloadItemList {
        private List<DownloadItem> items = new ArrayList<>();
        private long totalSize = 0;

        public DownloadItemList() {
        }

        public void clear() {
            if (items != null) {
                items.clear();
                totalSize = 0;
            }
        }

        /**
         * Sums counts, not entries, for entries at exactly 1.0, so the result can be compared
         * directly with getTotalCount.
         */
        public int countCompleted() {
            int count = 0;
            for (DownloadItem item : items) {
                if (item.getProgress() == 1.0) {
                    count += item.getCount();
                }
            }
            return count;
        }

        public List<DownloadItem> getList() {
            return items;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public int getTotalCount() {
            int total = 0;
            for (DownloadItem item : items) {
                total += item.getCount();
            }
            return total;
        }

        /**
         * An empty path never matches and yields null.
         */
        public DownloadItem findItem(String path) {
            DownloadItem result = null;
            for (DownloadItem item : items) {
                if (!TextUtils.isEmpty(path) && path.equals(item.path)) {
                    result = item;
                    break;
                }
            }
            return result;
        }

        /**
         * A non-empty duplicate path raises the existing entry's count by one instead of adding an
         * entry, and totalSize grows either way: two adds of fileId F with size 10 give one entry
         * with count 2 and totalSize 20.
         */
        public void addItem(DownloadItem downloadItem) {
            DownloadItem result = null;
            for (DownloadItem item : items) {
                if (!TextUtils.isEmpty(downloadItem.path) && downloadItem.path.equals(item.path)) {
                    result = item;
                    break;
                }
            }
            if (result != null) {
                result.count++;
            } else {
                items.add(downloadItem);
            }
            totalSize = totalSize + downloadItem.getSize();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isDialogShowing() {
        boolean ret = false;
        if (dialog != null && dialog.isShowing()) {
            ret = true;
        }
        return ret;
    }

    /**
     * listener must be set, because it is called without a null check.
     */
    public void finishDownload() {
        if (dialog != null) {
            dialog.dismiss();
        }

        failedPaths.clear();
        // Every destination without a recorded success is paused in CloudSyncManager and reported;
        // failedPaths is cleared first and the same list object is passed to onFailed.
        for (Map.Entry<String, String> entry : destPaths.entrySet()) {
            if (!successPaths.contains(entry.getKey())) {
                CloudSyncManager.getInstance().pauseFile(entry.getKey(), entry.getValue());
                failedPaths.add(entry.getKey());
            }
        }
        listener.onFailed(failedPaths);
        successPaths.clear();
    }

    /** A save is running while its progress dialog shows. */
    public boolean isDownloading() {
        return isDialogShowing();
    }

    /** Cancels the running save as the dialog's cancel does (DownloadCancelListener). */
    public void cancelDownload() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Counts sync rows with priority 100, type 2, status 192 and control 0; priority 100 is the
     * level this class uses for its requests.
     */
    public boolean hasRunningDownload() {
        int count = 0;
        SyncProviderManager.SyncQueryBuilder syncQueryBuilder = new SyncProviderManager.SyncQueryBuilder();
        syncQueryBuilder.where("sync_priority=? AND " + "sync_type=? AND " + "status=? AND " + "control=? ");
        syncQueryBuilder.whereArgs(new String[]{String.valueOf(100), String.valueOf(2), String.valueOf(192), String.valueOf(0)});
        Cursor cursor = null;
        try {
            cursor = SyncProviderManager.getInstance().query(syncQueryBuilder);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "hasShareDownloadRunning err: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, "hasShareDownloadRunning size: " + count);
        return count > 0 ? true : false;
    }

    /**
     * The name is SHARE_DIR + "Share" + (the name prefix for videos only) + a timestamp of now
     * plus offset milliseconds + "." + the text after the last dot of getFullPath. For example, an
     * image with full path "a.jpg" at offset 2 gets the stamp for now+2 ms and the suffix ".jpg".
     */
    private String buildFilePath(SharedImageEntity shareItem, int offset) {
        String[] categories = shareItem.getFullPath().split("\\.");
        // media type 3 marks a video
        boolean isVideo = shareItem.getMediaType() == 3 ? true : false;
        return new StringBuilder().append(SHARE_DIR)
                .append("Share")
                .append(isVideo ? shareItem.getNamePrefix() : "")
                .append(dateFormat.format(new Date(Calendar.getInstance().getTimeInMillis() + offset)))
                .append(".")
                .append(categories[categories.length - 1])
                .toString();
    }

    /**
     * shareItems must be non-empty, because trial requests read get(0), and setContext must have
     * been called first. hasVideo, hasImage and resultShown are reset here and in checkAllFinished.
     */
    public void startDownload(Activity ctx, CopyOnWriteArrayList<SharedImageEntity> shareItems, DownloadListener listener) {

        // Raised once per item and used as the millisecond offset, so items saved in one call get
        // distinct timestamps.
        int trialTap = 0;

        this.listener = listener;
        activity = ctx;
        items.clear();
        destPaths.clear();
        hasVideo = false;
        hasImage = false;
        resultShown = false;
        Map<String, String> fullRequests = new HashMap<>();
        Map<String, String> trialRequests = new HashMap<>();
        // Same lock that DownloadCallback.onComplete takes before it reads or updates items.
        synchronized (items) {
            for (SharedImageEntity shareItem : shareItems) {
                if (shareItem.getMediaType() == 3) {
                    hasVideo = true;
                } else {
                    hasImage = true;
                }

                String fullPath = buildFilePath(shareItem, trialTap++);
                items.addItem(new DownloadItem(1, shareItem.getFileId(), 0L, shareItem.getSize()));
                // Owner items are fetched with downloadLevelFiles and the rest with
                // downloadTaggedFiles.
                if (shareItem.isOwner()) {
                    fullRequests.put(shareItem.getFileId(), fullPath);
                } else {
                    trialRequests.put(shareItem.getFileId(), fullPath);
                }
                destPaths.put(shareItem.getFileId(), fullPath);
            }
        }

        if (!fullRequests.isEmpty()) {
            Iterator<Map.Entry<String, String>> requestItor = fullRequests.entrySet().iterator();
            while (requestItor.hasNext()) {
                Map.Entry<String, String> entry = requestItor.next();
                // Each file is queued as its own one-entry request with its own DownloadCallback.
                Map<String, String> temp = new HashMap<>();
                temp.put(entry.getKey(), entry.getValue());
                CloudSyncManager.getInstance().downloadLevelFiles(100, temp, AccountUtils.getToken(CloudApplication.appContext), new DownloadCallback(), downloadCallback, "album");
            }
        }

        if (!trialRequests.isEmpty()) {
            Iterator<Map.Entry<String, String>> trialItor = trialRequests.entrySet().iterator();
            while (trialItor.hasNext()) {
                Map.Entry<String, String> entry = trialItor.next();
                Map<String, String> temp = new HashMap<>();
                temp.put(entry.getKey(), entry.getValue());
                // Every tagged request takes its group and owner ids from the first element of
                // shareItems.
                CloudSyncManager.getInstance().downloadTaggedFiles(100, temp, AccountUtils.getToken(CloudApplication.appContext), new DownloadCallback(), downloadCallback, "album", shareItems.get(0).getGroupId(), shareItems.get(0).getOwnerId());
            }
        }

        if (this.listener != null) {
            this.listener.onStarted();
        }

        String content = null;
        // The wording follows the type flags, and the count includes duplicates: two images and
        // one video give the images-and-videos message with 3.
        if (hasVideo && hasImage) {
            content = context.getString(R.string.allow_share_download_images_and_videos, items.getTotalCount());
        } else if (hasImage) {
            content = context.getString(R.string.allow_share_download_images, items.getTotalCount());
        } else {
            content = context.getString(R.string.allow_share_download_videos, items.getTotalCount());
        }

        // The dialog is shown only after all requests are queued.
        showProgressDialog(ctx, content);
    }

    /**
     * Clears items and destPaths. resultShown makes checkAllFinished show the plain saved
     * title.
     */
    public void startDownload(Activity ctx, SharedImageEntity shareItem, DownloadListener listener) {

        // hasVideo and hasImage are not reset here; checkAllFinished resets them after a finished
        // run.
        this.listener = listener;
        activity = ctx;
        items.clear();
        destPaths.clear();

        boolean isVideo = false;

        // Offset 0 is enough, because only one name is built.
        String queryPath = buildFilePath(shareItem, 0);

        Map<String, String> request = new HashMap<>();
        request.put(shareItem.getFileId(), queryPath);

        if (shareItem.isOwner()) {
            CloudSyncManager.getInstance().downloadLevelFiles(100, request, AccountUtils.getToken(CloudApplication.appContext), new DownloadCallback(), downloadCallback, "album");
        } else {
            CloudSyncManager.getInstance().downloadTaggedFiles(100, request, AccountUtils.getToken(CloudApplication.appContext), new DownloadCallback(), downloadCallback, "album", shareItem.getGroupId(), shareItem.getOwnerId());
        }

        isVideo = (shareItem.getMediaType() == 3) ? true : false;
        items.addItem(new DownloadItem(1, shareItem.getFileId(), 0L, shareItem.getSize()));
        destPaths.put(shareItem.getFileId(), queryPath);

        if (this.listener != null) {
            this.listener.onStarted();
        }

        // The title comes from ctx, not from the stored context.
        String content = ctx.getString(isVideo ? R.string.download_video : R.string.download_image);
        showProgressDialog(ctx, content);
        resultShown = true;
    }

    /**
     * Each call replaces the dialog field, so cancelDownload and dismissDialog act only on the
     * newest dialog.
     */
    private void showProgressDialog(Context ctx, String content) {
        dialog = new CloudBackCancelDialog(ctx, new DownloadCancelListener(this));
        dialog.setTitle(content);
        dialog.create();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ctx.getColor(R.color.cloud_common_selected_text_color));
        dialog.show();
    }

    /**
     * Posts the download progress to the dialog on the UI thread.
     */
    void updateProgress(int progress) {
        // activity must already be set by startDownload; with no dialog the update is dropped.
        if (dialog != null) {
            activity.runOnUiThread(new SetProgressTask(this, progress));
        }
    }

    /**
     * Runs the completion steps only when every counted file is finished: with three files, two
     * done does nothing and three done proceeds. With an empty list 0 equals 0, so it runs them as
     * well.
     */
    public void checkAllFinished() {
        if (items.countCompleted() == items.getTotalCount()) {
            if (dialog != null) {
                dialog.cancel();
            }
            if (listener != null) {
                listener.onAllDone();
            }

            // The DownloadFinishedEvent and the result message are sent only when this app's
            // package is on top.
            if ("com.coloros.cloud".equals(CloudUtils2.getTopPackageName(context))) {
                String content = null;
                if (resultShown) {
                    content = context.getString(R.string.title_saved);
                } else if (hasVideo && hasImage) {
                    content = context.getString(R.string.saved_images_and_videos, items.getTotalCount());
                } else if (hasImage) {
                    content = context.getString(R.string.saved_image, items.getTotalCount());
                } else {
                    content = context.getString(R.string.saved_video, items.getTotalCount());
                }
                EventBus.getDefault().post(new DownloadFinishedEvent());

                activity.runOnUiThread(new PrepareResultListener(this, content));
            }

            // Type flags and resultShown are reset for the next run; destPaths and successPaths
            // are kept for finishDownload.
            items.clear();
            hasVideo = false;
            hasImage = false;
            resultShown = false;
        }
    }

    /**
     * Completion handler for one queued request; it runs under the items lock and calls
     * checkAllFinished while holding it.
     */
    private class DownloadCallback implements KeyCompletionHandler {

        @Override
        public void onComplete(String filePath, String destPath, ResponseInfo respInfo) {
            LogUtil2.info(TAG, "filed path=" + filePath + ", destpath=" + destPath + "  ResponseInfo = " + respInfo);
            synchronized (items) {

                // filePath is matched against the fileIds that items were keyed by; an unknown id
                // is ignored.
                DownloadItem item = items.findItem(filePath);
                if (item == null) {
                    return;
                }
                // Marked finished before the status is checked, so a failed file also counts
                // toward completion.
                item.setProgress(1.0);

                if (respInfo.isOk()) {

                    successPaths.add(filePath);
                    checkAllFinished();

                    // The saved destination is handed to the recycle writer and flushed at once.
                    DbBatchManager.getRecycleWriter().add(CloudApplication.appContext, destPath);
                    DbBatchManager.getRecycleWriter().flush(CloudApplication.appContext);
                } else {
                    // For each recognised status, a single-file save cancels the dialog and shows
                    // that status's message without calling checkAllFinished, so onAllDone is not
                    // fired and items stays filled; with more files, the failure only counts
                    // toward completion.
                    if (3000 == respInfo.statusCode) {
                        if (destPaths.size() == 1) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            activity.runOnUiThread(new PrepareResultListener(ShareDownloadManager.this, context.getString(R.string.share_download_cancelled)));
                        } else {
                            checkAllFinished();
                        }
                    } else if (2011 == respInfo.statusCode) {
                        if (destPaths.size() == 1) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            activity.runOnUiThread(new PrepareResultListener(ShareDownloadManager.this, context.getString(R.string.share_download_file_missing)));
                        } else {
                            checkAllFinished();
                        }
                    } else if (2010 == respInfo.statusCode) {
                        if (destPaths.size() == 1) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            activity.runOnUiThread(new PrepareResultListener(ShareDownloadManager.this, context.getString(R.string.network_error)));
                        } else {
                            checkAllFinished();
                        }
                    } else {
                        if (destPaths.size() == 1) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            activity.runOnUiThread(new PrepareResultListener(ShareDownloadManager.this, context.getString(R.string.share_download_third_apk_error)));
                        } else {
                            checkAllFinished();
                        }
                        // Logged only for statuses the branches above do not name.
                        LogUtil2.error(TAG, "loading error");
                    }
                }
            }
        }
    }

}
