package com.coloros.cloud.file;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.android.ex.chips.util.CloudUtils;
import com.oppo.ocloud.album.cluster.ClusterManager;

import app.upload.callback.CompletionHandler;
import app.upload.callback.KeyCompletionHandler;
import app.upload.callback.MediaPayload;
import app.upload.callback.ResultCallback;
import app.upload.callback.UploadOptions;
import app.upload.callback.UploadToken;
import app.upload.response.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Album file-sync engine: queues the files a module (a {@link SyncFilesStore}) wants uploaded,
 * downloaded or removed in the "sync_files" tables, moves them through {@link CloudSyncManager}
 * on one looper ({@link SyncEventHandler}) and hands the results back to the module's store.
 * Not the cloud-disk transfer manager of com.oppo.ocloud.clouddisk.
 *
 * Sync types: 0 upload, 1 download, 2 remove. File states: 0 waiting, 1 running, 2 done, 3 failed.
 */
public class CloudSyncFilesManager {
    private static final String TAG = "CloudSyncFilesManager";
    public static final int JOB_ID = 1002;

    /** Developer switch (PowerMonitorActivity): show the temperature tip on every query. */
    public static volatile boolean sForceTempTip = false;

    static final int MSG_UPLOAD = 0;
    static final int MSG_DOWNLOAD = 1;
    static final int MSG_REMOVE = 2;
    static final int MSG_RESULT = 3;
    static final int MSG_SPACE_STATE = 4;
    static final int MSG_CANCEL_FILES = 5;
    static final int MSG_STOP_ALL = 6;
    static final int MSG_RESUME_ALL = 7;
    static final int MSG_DOWNLOAD_FIRST = 8;
    static final int MSG_START_MODULE = 9;
    static final int MSG_FREE_SPACE = 10;
    static final int MSG_PREPARE = 11;
    static final int MSG_UNLOCK = 12;
    static final int MSG_CANCEL_MODULE = 17;
    static final int MSG_CHECK_SPEED = 18;
    static final int MSG_RECOVERY_FINISHED = 19;
    static final int MSG_RESUME_META = 20;
    static final int MSG_START_CLUSTER = 21;
    static final int MSG_SERVER_SPACE = 14;
    static final int MSG_REFRESH_TEMP_TIP = 15;
    static final int MSG_REFRESH_LIMITS = 16;

    private static final int STATE_WAITING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_FAILED = 3;
    private static final int MAX_AUTH_ERRORS = 3;

    private static volatile CloudSyncFilesManager sInstance;

    final Context mContext;
    final AppComponent mCloudApp;
    final SyncFilesDBHelper mSyncDb;
    final SyncListenerRegistry mCallbacks = new SyncListenerRegistry();
    volatile boolean mPendingFlag;
    volatile boolean mUploadResumeReady;
    volatile boolean mDownloadResumeReady;
    volatile boolean mOtherResumeReady;

    private final SyncEventHandler mHandler;
    private final SyncMessageHandler mMessageHandler;
    private final Set<String> mModules = new HashSet<>();
    private final Set<String> mStoppedModules = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Boolean> mEnabled = new HashMap<>();
    /** File ids of downloads the module cancelled (looper only). */
    private final Set<String> mCancelledFiles = new HashSet<>();
    private volatile boolean mHasJob;
    private volatile boolean mSyncStopped;
    private volatile boolean mFirstTimeAfterUnlock = true;
    private volatile int mAuthErrorCount;
    private long mLastSpeedCheck;

    private CloudSyncFilesManager(AppComponent app) {
        mCloudApp = app;
        mContext = ((AppComponentImpl) app).getContext();
        mSyncDb = new SyncFilesDBHelper(mContext);
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new SyncEventHandler(this, thread.getLooper());
        mMessageHandler = new SyncMessageHandler(this, thread.getLooper());
    }

    public static CloudSyncFilesManager getInstance(AppComponent app) {
        if (sInstance == null) {
            synchronized (CloudSyncFilesManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudSyncFilesManager(app);
                }
            }
        }
        return sInstance;
    }

    // ---- modules ----

    public void register(SyncFilesStore store, String module) {
        mCallbacks.register(store, module);
        synchronized (mModules) {
            mModules.add(module);
        }
    }

    public void unregister(SyncFilesStore store, String module) {
        mCallbacks.unregister(store, module);
        synchronized (mModules) {
            mModules.remove(module);
        }
    }

    private List<String> modules() {
        synchronized (mModules) {
            return new ArrayList<>(mModules);
        }
    }

    public void setFileSyncEnabled(String module, boolean enabled) {
        mEnabled.put(module, enabled);
    }

    private boolean isModuleRunnable(String module) {
        return module != null && !mSyncStopped && !mStoppedModules.contains(module)
                && !Boolean.FALSE.equals(mEnabled.get(module)) && mCallbacks.get(module) != null;
    }

    // ---- requests from callers, all handled on the looper ----

    /** Cancels the module's files (message 5). */
    public void syncFiles(String module, List<SyncFilesParams> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_CANCEL_FILES, new ArrayList<>(files));
        Bundle data = new Bundle();
        data.putString("module", module);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Queues one file ahead of the others (download-first, e.g. an original the user opened).
     * netType is the lowest network allowed: 0 any, 1 mobile, 2 Wi-Fi only.
     */
    public boolean syncFile(String module, SyncFilesParams params, int netType) {
        if (params == null) {
            return false;
        }
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FIRST, params);
        Bundle data = new Bundle();
        data.putString("module", module);
        data.putInt("net_type", netType);
        msg.setData(data);
        return mHandler.sendMessage(msg);
    }

    /** The same cancel as syncFiles. */
    public void cancelSyncFiles(String module, List<SyncFilesParams> files) {
        syncFiles(module, files);
    }

    /** isFull false: the server has space again (SpaceStatusUpdater). */
    public void updateSyncState(String module, boolean isFull) {
        mHandler.obtainMessage(MSG_SPACE_STATE, isFull ? 1 : 0, 0, module).sendToTarget();
    }

    public void startSync(String module) {
        Message msg = mHandler.obtainMessage(MSG_START_MODULE);
        Bundle data = new Bundle();
        data.putString("module", module);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /** After a backup request ended: success starts the file transfers of the module. */
    public void startSyncFiles(String module, boolean success) {
        LogUtil2.info(TAG, "startSyncFiles module=" + module + ", success=" + success);
        if (success) {
            startSync(module);
        } else {
            mPendingFlag = true;
        }
    }

    public void cancelSync(String module) {
        mHandler.obtainMessage(MSG_CANCEL_MODULE, module).sendToTarget();
    }

    public void setSyncStoppedForModule(String module, boolean stopped) {
        if (stopped) {
            mStoppedModules.add(module);
        } else {
            mStoppedModules.remove(module);
        }
    }

    public void resyncModule(String module) {
        if (module == null) {
            return;
        }
        mStoppedModules.remove(module);
        startSync(module);
    }

    public void sendSyncTick() {
        for (String module : modules()) {
            startSync(module);
        }
    }

    public void stopAllSync(boolean clear) {
        mHandler.obtainMessage(MSG_STOP_ALL, clear).sendToTarget();
    }

    public void resumeSync() {
        mHandler.sendEmptyMessage(MSG_RESUME_ALL);
    }

    public void onFullRecovery() {
        mSyncStopped = true;
        pauseTransfers(-1, false);
    }

    public void onRecoveryFinished() {
        mHandler.sendEmptyMessage(MSG_RECOVERY_FINISHED);
    }

    public void resetAuthErrorCount() {
        mAuthErrorCount = 0;
    }

    public void notifyCallback(String name, int type, int value) {
        LogUtil2.debug(TAG, "notifyCallback name=" + name + ", type=" + type + ", value=" + value);
        // Main's sync_files request names its module (type its file priority, value its sync type): it starts; a
        // removal request (sync type 2) also removes from the server the files the module no longer holds.
        startSync(name);
        if (value == 2) {
            mHandler.obtainMessage(MSG_REMOVE, name).sendToTarget();
        }
        // type 0 network state, 1 server storage, 2 temperature tip, 3 limits.
        if (type == 0) {
            new Thread(new NetworkChangeTask(this, value), "NetworkChangeTask").start();
        } else if (type == 1) {
            Message msg = mMessageHandler.obtainMessage(MSG_SERVER_SPACE);
            Bundle data = new Bundle();
            data.putInt("server_storage_free_size", value);
            msg.setData(data);
            mMessageHandler.sendMessage(msg);
        } else if (type == 2) {
            mMessageHandler.sendEmptyMessage(MSG_REFRESH_TEMP_TIP);
        } else if (type == 3) {
            mMessageHandler.sendEmptyMessage(MSG_REFRESH_LIMITS);
        } else {
            sendSyncTick();
        }
    }

    public void resetAll(boolean clearDb) {
        mHandler.post(() -> {
            pauseTransfers(-1, false);
            if (clearDb) {
                mSyncDb.clearTables();
            }
            mStoppedModules.clear();
            mAuthErrorCount = 0;
        });
    }

    public void reset(String module) {
        mHandler.post(() -> {
            clearSyncFilePriority(module);
            clearDownloadFirstFiles(module);
        });
    }

    public void clear() {
        mHandler.removeCallbacksAndMessages(null);
        resetAll(true);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMessageHandler.removeCallbacksAndMessages(null);
        mSyncDb.closeDatabase();
    }

    // ---- job (SyncFilesJobService) ----

    public void setHasJob(boolean hasJob) {
        mHasJob = hasJob;
    }

    public void setSyncStopped(boolean stopped) {
        mSyncStopped = stopped;
    }

    public void prepareSync() {
        mHandler.sendEmptyMessage(MSG_PREPARE);
    }

    public void startSync() {
        mSyncStopped = false;
        sendSyncTick();
    }

    public void stopSync() {
        pauseTransfers(-1, false);
    }

    void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null || mHasJob) {
            return;
        }
        JobInfo info = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, SyncFilesJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        scheduler.schedule(info);
    }

    void cancelJob(int jobId) {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(jobId);
        }
        mHasJob = false;
    }

    // ---- network ----

    boolean checkNetWorkOk() {
        return CloudUtils.isNetworkConnected(mContext);
    }

    /** Like checkNetWorkOk, but a Wi-Fi that needs a sign-in page or has no internet does not count. */
    boolean checkNetWorkOkExcludeEncryptedWifi() {
        if (!checkNetWorkOk()) {
            return false;
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps == null || (!caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                && caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    // ---- looper work (SyncEventHandler / SyncMessageHandler) ----

    /**
     * Message 5: cancels the module's files: their rows of their own sync type that don't run go, and a running
     * transfer is paused and keeps its row, so that its result still reaches the store; a download that still ends
     * removes the file it wrote and ends as failed (downloadResult, downloadFirstResult).
     */
    void cancelFiles(String module, List<SyncFilesParams> files) {
        for (SyncFilesParams params : files) {
            // a download-first row stays: its download ends as cancelled (downloadFirstResult)
            mSyncDb.deletePathSyncFiles(params.getFilePath(), params.getSyncType(), STATE_RUNNING);
            mCancelledFiles.add(params.getFileId());
            if (params.getFileId() != null) {
                CloudSyncManager.getInstance().pauseFile(params.getFileId(), params.getFilePath());
            }
        }
    }

    /** Message 9: checks the network and starts uploads, then downloads (removals run when asked for). */
    void startModule(String module, int netType) {
        if (!isModuleRunnable(module)) {
            LogUtil2.info(TAG, "startModule skipped: " + module);
            return;
        }
        if (!checkNetWorkOkExcludeEncryptedWifi() || CloudUtils.isNetworkTypeMismatch(mContext, netType)) {
            // The job (SyncFilesJobService) starts the transfers once a network is there.
            mPendingFlag = true;
            scheduleJob();
            return;
        }
        mHandler.obtainMessage(MSG_UPLOAD, netType, 0, module).sendToTarget();
        mHandler.obtainMessage(MSG_DOWNLOAD, netType, 0, module).sendToTarget();
    }

    private String token() {
        String token = AccountUtils.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            LogUtil2.warning(TAG, "no token, file sync waits for sign-in");
        }
        return token;
    }

    /** Message 0: asks the store for the next batch and uploads it. */
    void uploadModuleFiles(String module, int syncType, int netType) {
        SyncFilesStore store = mCallbacks.get(module);
        String token = token();
        if (store == null || !isModuleRunnable(module) || TextUtils.isEmpty(token)) {
            return;
        }
        SyncFilesLimitHelper.LimitValues limits = SyncFilesLimitHelper.getLimitValues();
        List<SyncFilesParams> files = store.needUploadFiles(limits.getOneBatchUploadMaxSize(), limits.getOneBatchUploadMaxNumber());
        if (files == null || files.isEmpty()) {
            store.updateAlbumStatus(false, false, false);
            return;
        }
        store.updateAlbumStatus(true, true, false);
        List<SyncFilesParams> copied = new ArrayList<>();
        for (SyncFilesParams params : files) {
            if (params.isFileIdCopy() && params.getFileId() != null) {
                params.setSyncResult(STATE_DONE);
                copied.add(params);
            }
        }
        if (!copied.isEmpty()) {
            // Same content already on the server: the copied file id stands, nothing is sent.
            files.removeAll(copied);
            store.syncResult(copied, 0);
        }
        if (files.isEmpty()) {
            continueAfterResult(module, 0);
            return;
        }
        mSyncDb.addToSyncFilesDb(files, syncType, files.get(0).getPriority());
        List<UploadToken> items = new ArrayList<>();
        for (SyncFilesParams params : files) {
            items.add(new UploadToken(com.coloros.cloud.util.CloudUtils.md5OfFile(new File(params.getFilePath())), params.getFilePath(), null, null));
            mSyncDb.updateUploadSyncFile(syncType, params.getFilePath(), null, null, STATE_RUNNING);
        }
        mUploadResumeReady = true;
        ResultCallback callback = (key, info) -> postResult(0, module, key, null, info);
        CloudSyncManager.getInstance().uploadFiles(syncType, items, token, callback,
                new MediaPayload(null, false, new UploadProgressListener(this)), module);
        SyncFilesLimitHelper.getInstance().increaseBatchNumber(0);
    }

    /** Message 1: asks the store for the next batch and downloads it. */
    void downloadModuleFiles(String module, int syncType, int netType) {
        SyncFilesStore store = mCallbacks.get(module);
        String token = token();
        if (store == null || !isModuleRunnable(module) || TextUtils.isEmpty(token)) {
            return;
        }
        SyncFilesLimitHelper.LimitValues limits = SyncFilesLimitHelper.getLimitValues();
        List<SyncFilesParams> files = store.needDownloadFiles(limits.getOneBatchDownloadMaxSize(), limits.getOneBatchDownloadMaxNumber());
        if (files == null || files.isEmpty()) {
            return;
        }
        store.updateAlbumStatus(true, false, true);
        mSyncDb.addToSyncFilesDb(files, syncType, files.get(0).getPriority());
        Map<String, String> targets = new HashMap<>();
        for (SyncFilesParams params : files) {
            mCancelledFiles.remove(params.getFileId());
            targets.put(params.getFileId(), params.getFilePath());
            mSyncDb.updateDownloadSyncFile(params.getFileId(), params.getRealFilePath(), STATE_RUNNING);
        }
        mDownloadResumeReady = true;
        KeyCompletionHandler handler = (key, response, info) -> postResult(1, module, key, response, info);
        CloudSyncManager.getInstance().downloadFiles(targets, token, handler,
                new UploadOptions(false, new DownloadProgressListener(this)), module);
        SyncFilesLimitHelper.getInstance().increaseBatchNumber(1);
    }

    /** Message 2: deletes on the server what the store no longer holds. */
    void removeModuleFiles(String module) {
        SyncFilesStore store = mCallbacks.get(module);
        String token = token();
        if (store == null || !isModuleRunnable(module) || TextUtils.isEmpty(token)) {
            return;
        }
        List<SyncFilesParams> files = store.needRemoveFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        mSyncDb.addToSyncFilesDb(files, 2, files.get(0).getPriority());
        for (SyncFilesParams params : files) {
            final String path = params.getFilePath();
            CompletionHandler handler = (key, info) -> postResult(2, module, path, null, info);
            CloudSyncManager.getInstance().deleteFile(params.getFileId(), token, handler, module);
        }
    }

    /** Message 8: one download ahead of the queue. */
    void downloadFirst(String module, SyncFilesParams params, int netType) {
        mCancelledFiles.remove(params.getFileId());
        SyncFilesStore store = mCallbacks.get(module);
        String token = token();
        if (store == null || TextUtils.isEmpty(token) || !store.needDownloadFirstFile(params)) {
            return;
        }
        if (CloudUtils.isNetworkTypeMismatch(mContext, netType)) {
            mSyncDb.addToSyncFilesDownloadFirstDb(params, 1, netType);
            mPendingFlag = true;
            return;
        }
        mSyncDb.addToSyncFilesDownloadFirstDb(params, 1, netType);
        mOtherResumeReady = true;
        Map<String, String> targets = new HashMap<>();
        targets.put(params.getFileId(), params.getFilePath());
        KeyCompletionHandler handler = (key, response, info) -> postResult(8, module, key, response, info);
        CloudSyncManager.getInstance().downloadFiles(targets, token, handler,
                new UploadOptions(false, new FirstDownloadProgressListener(this)), module);
    }

    /**
     * Sends a transfer result to the looper as message 3 (arg1 = kind, arg2 = file state); kind 1's and 8's data is
     * the path the download wrote (a new name when a file sat at its path).
     */
    private void postResult(int kind, String module, String key, String written, ResponseInfo info) {
        boolean ok = info != null && info.isOk();
        if (info != null && info.statusCode == 401) {
            mAuthErrorCount++;
        }
        Message msg = mHandler.obtainMessage(MSG_RESULT, kind, ok ? STATE_DONE : STATE_FAILED, module);
        Bundle data = new Bundle();
        data.putString("file_path", key);
        if (ok && info.body != null) {
            data.putString("data", info.body.optString("fileId", info.body.optString("data", null)));
            data.putString("file_bucket", info.body.optString("routeSn", info.body.optString("bucket", null)));
        }
        if (written != null) {
            data.putString("data", written);
        }
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /** Message 3, kind 0: an upload ended; data is the file id the server gave. */
    void uploadResult(String module, String filePath, String fileId, String routeSn, int state) {
        SyncFilesParams params = mSyncDb.querySyncFileByFilePath(filePath, 0);
        mSyncDb.updateUploadSyncFile(0, filePath, fileId, routeSn, state);
        SyncFilesStore store = mCallbacks.get(module);
        if (params == null || store == null) {
            return;
        }
        params.setSyncResult(state);
        if (fileId != null) {
            params.setFileId(fileId);
        }
        params.setRouteSn(routeSn);
        if (state == STATE_DONE) {
            SyncFilesLimitHelper.getInstance().increaseSuccessFileData(0, params.getFileSize(), 1);
            mSyncDb.deletePathSyncFiles(filePath, "sync_files");
        }
        List<SyncFilesParams> list = new ArrayList<>();
        list.add(params);
        store.syncResult(list, 0);
        continueAfterResult(module, 0);
    }

    /**
     * Message 3, kind 1: a download ended; key is the file id, data the path it wrote. An original's download is also
     * the store's own result.
     */
    void downloadResult(String module, String fileId, String data, int state) {
        if (mCancelledFiles.remove(fileId) && state == STATE_DONE) {
            // cancelled, yet its file came: the file it wrote is removed, and it ended without it
            new File(data).delete();
            state = STATE_FAILED;
        }
        SyncFilesParams params = mSyncDb.querySyncFileByFileId(fileId, 1, "sync_files");
        mSyncDb.updateDownloadSyncFile(fileId, data, state);
        SyncFilesStore store = mCallbacks.get(module);
        if (params == null || store == null) {
            return;
        }
        params.setSyncResult(state);
        params.setRealFilePath(data);
        if (state == STATE_DONE) {
            SyncFilesLimitHelper.getInstance().increaseSuccessFileData(1, params.getFileSize(), 1);
            mSyncDb.deletePathSyncFiles(params.getFilePath(), "sync_files");
        }
        if (params.isOrigin()) {
            store.onDownloadResult(params);
        }
        List<SyncFilesParams> list = new ArrayList<>();
        list.add(params);
        store.syncResult(list, 1);
        continueAfterResult(module, 1);
    }

    /** Message 3, kind 2: a server delete ended. */
    void removeResult(String module, String filePath, int state) {
        SyncFilesParams params = mSyncDb.queryRemoveSyncFileParams(filePath, "sync_files");
        SyncFilesStore store = mCallbacks.get(module);
        mSyncDb.deletePathSyncFiles(filePath, "sync_files");
        if (params == null || store == null) {
            return;
        }
        params.setSyncResult(state);
        List<SyncFilesParams> list = new ArrayList<>();
        list.add(params);
        store.syncResult(list, 2);
    }

    /**
     * Message 3, kind 8: a download-first file (an original) ended; key is the file id, data the path it wrote. The
     * store puts a file written under a new name in place.
     */
    void downloadFirstResult(String fileId, String data, int state) {
        SyncFilesParams params = mSyncDb.querySyncFileByFileId(fileId, 1, "sync_files_download_first");
        if (params == null) {
            return;
        }
        if (mCancelledFiles.remove(fileId) && state == STATE_DONE) {
            // cancelled, yet its file came: the file it wrote is removed (a file at its path stays), and the module
            // hears it ended without it
            new File(data).delete();
            state = STATE_FAILED;
        }
        mSyncDb.updateDownloadFirstSyncFile(fileId, params.getFilePath(), state);
        SyncFilesStore store = mCallbacks.get(params.getModule());
        if (store != null) {
            params.setSyncResult(state);
            params.setRealFilePath(data);
            params.setOrigin(true);
            store.syncSingleResult(params, 1);
        }
        if (state == STATE_DONE) {
            mSyncDb.deletePathSyncFiles(params.getFilePath(), "sync_files_download_first");
        }
    }

    /** Starts the module's next batch once none of its files of this type runs any more. */
    private void continueAfterResult(String module, int syncType) {
        for (SyncFilesParams params : mSyncDb.getSyncFiles(module)) {
            if (params.getSyncType() == syncType && params.getSyncResult() == STATE_RUNNING) {
                return;
            }
        }
        if (mAuthErrorCount >= MAX_AUTH_ERRORS) {
            LogUtil2.warning(TAG, "too many auth errors, file sync stops until reset");
            return;
        }
        if (!SyncFilesLimitHelper.getInstance().isOverOneDaySyncLimit(syncType)) {
            mHandler.obtainMessage(syncType == 0 ? MSG_UPLOAD : MSG_DOWNLOAD, 0, 0, module).sendToTarget();
        }
    }

    /** Message 4. */
    void updateSpaceState(String module, boolean isFull) {
        SyncFilesStore store = mCallbacks.get(module);
        if (store != null) {
            store.updateSpaceStatus(isFull);
        }
        if (!isFull) {
            startModule(module, 0);
        } else {
            pauseTransfers(0, false);
        }
    }

    /** Message 6: stops every transfer; clear also empties the queue. */
    void stopAll(Boolean clear) {
        mSyncStopped = true;
        pauseTransfers(-1, Boolean.TRUE.equals(clear));
    }

    /**
     * Pauses the running transfers of one sync type (0 upload, 1 download, -1 all), under the transfer types they run
     * as; the queue keeps them unless clear.
     */
    void pauseTransfers(int syncType, boolean clear) {
        if (syncType < 0 || syncType == 0) {
            CloudSyncManager.getInstance().pauseSyncType(CloudSyncManager.TYPE_SYNC_UPLOAD);
        }
        if (syncType < 0 || syncType == 1) {
            CloudSyncManager.getInstance().pauseSyncType(CloudSyncManager.TYPE_SYNC_USER_SPECIFIC_DOWNLOAD);
            CloudSyncManager.getInstance().pauseSyncType(CloudSyncManager.TYPE_SYNC_MEDIA_THUMB_DOWNLOAD);
        }
        for (String module : modules()) {
            SyncFilesStore store = mCallbacks.get(module);
            if (store != null) {
                store.updateAlbumStatus(false, false, false);
            }
        }
        if (clear) {
            mSyncDb.deleteTypeSyncFiles(0);
            mSyncDb.deleteTypeSyncFiles(1);
        }
    }

    /** Message 7. */
    void resumeAll() {
        mSyncStopped = false;
        new Thread(new SyncResumeTask(this), "SyncResumeTask").start();
    }

    /** Marks the files left running (a stop or a crash) as waiting again. */
    void clearSyncFilesStatus() {
        SyncFilesParams params;
        while ((params = mSyncDb.queryFirstStateSyncFile(0, STATE_RUNNING)) != null
                || (params = mSyncDb.queryFirstStateSyncFile(1, STATE_RUNNING)) != null) {
            if (params.getSyncType() == 0) {
                mSyncDb.updateUploadSyncFile(0, params.getFilePath(), params.getFileId(), params.getFileBucket(), STATE_WAITING);
            } else {
                mSyncDb.updateDownloadSyncFile(params.getFileId(), params.getRealFilePath(), STATE_WAITING);
            }
        }
    }

    /** After SyncResumeTask: starts all modules again. */
    void restartAll(boolean resume) {
        mUploadResumeReady = resume;
        mDownloadResumeReady = resume;
        mOtherResumeReady = resume;
        sendSyncTick();
    }

    /** Message 10: keeps the download queue while local storage is short. */
    void freeSpace() {
        if (!com.coloros.cloud.util.CloudUtils2.hasEnoughStorage()) {
            pauseTransfers(1, false);
        }
    }

    /** Message 11 (job start): drops running states and loads today's limits. */
    void prepare() {
        SyncFilesLimitHelper.getInstance().loadLimitData(mContext);
        clearSyncFilesStatus();
    }

    /** Message 12: the first unlock after boot makes the queue readable; pending work starts. */
    void resetFirstTimeAfterUnlock() {
        if (mFirstTimeAfterUnlock) {
            mFirstTimeAfterUnlock = false;
            sendSyncTick();
        }
    }

    void clearSyncFilePriority(String module) {
        for (int type = 0; type <= 2; type++) {
            mSyncDb.clearPriority(module, type);
        }
        pauseTransfers(-1, false);
    }

    void clearDownloadFirstFiles(String module) {
        mSyncDb.deleteDownloadFirstFiles(module);
    }

    /** Message 18: throttles when the device is hot (developer switch forces the tip). */
    void checkSpeed() {
        long now = System.currentTimeMillis();
        if (now - mLastSpeedCheck < SyncFilesLimitHelper.getLimitValues().getCheckSpeedDelayTime()) {
            return;
        }
        mLastSpeedCheck = now;
        if (sForceTempTip) {
            mMessageHandler.sendEmptyMessage(MSG_REFRESH_TEMP_TIP);
        }
    }

    /** Message 19: a recovery ended, the queue goes on with downloads first. */
    void afterRecovery() {
        mSyncStopped = false;
        sendSyncTick();
    }

    /** Message 20: the album metadata step waited for the network; start it again. */
    void resumeMetaDataProcess(String module) {
        int code = CloudUtils.getMetaDataCode(mContext, module, 15);
        if (code == 4 || code == 5) {
            CloudUtils.setMetaDataCode(mContext, module, 15);
        }
        startSync(module);
    }

    /** Message 21: asks the gallery app for face clustering once the album is synced. */
    void startCluster(String module) {
        if ("album".equals(module)) {
            ClusterManager.getInstance().reqTriggerCluster(mContext);
        }
    }

    /** Message 14: the server reported its free space (MB); full stops uploads. */
    void onServerStorage(Context context, int freeSize) {
        boolean full = freeSize <= 0;
        for (String module : modules()) {
            updateSpaceState(module, full);
        }
    }

    /** Message 15: the temperature tip config of each module. */
    void refreshTemperatureTip(Context context) {
        for (String module : modules()) {
            com.coloros.cloud.cloudconfig.CloudConfig.getInstance().isShowTempratureTip(new TemperatureTipListener(this, module));
        }
    }

    /** Message 16: reloads the transfer limits. */
    void refreshLimits(Context context) {
        SyncFilesLimitHelper.getInstance().loadLimitData(context);
    }

}
