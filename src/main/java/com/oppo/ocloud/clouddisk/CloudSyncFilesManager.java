/*
 * Moves file transfer requests onto a dedicated handler thread and from there into SyncManager.
 * uploadFiles, downloadFiles and the two post…Files methods pack their arguments into Messages
 * (27, 21, 5) for FilesHandler. FilesHandler then calls doUploadFiles, doDownloadFiles,
 * cancelFiles or deleteFiles back on that thread. RequestRegistry keeps the TransferCallback
 * registrations per module. getInstance builds the single instance lazily, and its constructor
 * starts the thread before it creates the handler.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.scheduler.LittleCoreThread;
import com.coloros.cloud.util.LogUtil2;

import app.upload.crypto.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncFilesManager {
    /**
     * TransferCallback registrations keyed by module. registerSync and unregisterSync change them,
     * and getOperator exposes them.
     */
    private RequestRegistry operator;
    private Handler handler;
    private HandlerThread thread;
    private static final String TAG = "CloudDiskCloudSyncFilesManager";
    /**
     * volatile, so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile CloudSyncFilesManager sInstance;

    private CloudSyncFilesManager() {
        this.thread = null;
        this.handler = null;
        this.operator = null;
        LogUtil2.debug(TAG, " new Cloud_diskSyncFilesManager");
        Context ctx = CloudApplication.appContext;
        this.operator = new RequestRegistry();
        this.thread = new LittleCoreThread("Cloud_diskSyncFilesManager");
        // start() must come before getLooper(), which waits until the started thread's looper is
        // ready. The handler then runs every message on this thread.
        this.thread.start();
        Looper looper = this.thread.getLooper();
        this.handler = new FilesHandler(this, looper);
    }

    /**
     * Runs on the handler thread for message 27. The module is only logged, and the list goes to
     * SyncManager.enqueue wrapped in a FileParamsBatch with the argument 1.
     */
    final void doUploadFiles(String module, List<StreamSyncFileParams> fileParams) {
        LogUtil2.debug(TAG, "doUploadCloudDiskFile " + module + " "
                + fileParams);
        FileParamsBatch batch = new FileParamsBatch(fileParams, null);
        SyncManager.getInstance().enqueue(batch, 1);
    }

    /**
     * The pause is only queued, as message 6 with arg1 1 and a null module. The cache files,
     * authorization, hosts and every row of the three provider URIs are cleared at once on the
     * calling thread, so this clean-up can finish before the pause runs.
     */
    public void onAccountLogout() {
        LogUtil2.debug(TAG, "onAccountLogout");
        Message message = this.handler.obtainMessage();
        message.what = 6;
        message.arg1 = 1;
        message.obj = null;
        this.handler.sendMessage(message);
        FileUtil.deleteFilesIn(CachePathHelper.getCacheRootDir());
        AuthUtil.getInstance().clearAuthorization();
        PreProcessManager.clearHosts();
        SyncInfoProvider.getInstance().deleteAll();
    }

    public void registerSync(TransferCallback cb, String module) {
        this.operator.put(cb, module);
    }

    public static CloudSyncFilesManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudSyncFilesManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudSyncFilesManager();
                }
            }
        }
        return sInstance;
    }

    public RequestRegistry getOperator() {
        return this.operator;
    }

    /**
     * fileParams must be an ArrayList, or the cast throws. Handled later as message 27 on the
     * handler thread.
     */
    public void uploadFiles(String module, List<StreamSyncFileParams> fileParams ) {
        Message message = this.handler.obtainMessage();
        Bundle data = new Bundle();

        data.putString("module", module);
        ArrayList<StreamSyncFileParams> mList = (ArrayList<StreamSyncFileParams>) fileParams;
        data.putParcelableArrayList("file_params", mList);
        message.what = 27;
        message.obj = data;
        this.handler.sendMessage(message);
    }

    public void unregisterSync(TransferCallback cb, String module) {
        this.operator.remove(cb, module);
    }

    /**
     * Runs directly on the calling thread. FilesHandler also calls it for message 29, passing the
     * message's string.
     */
    public void pullFile(String module) {
        AppComponentImpl component = AppComponentImpl.getInstance();
        component.getSyncManager().requestSync(module, 0, 65536);
    }

    /**
     * Runs on the handler thread for message 21. deviceUid is only logged, and the batch goes to
     * SyncManager.dispatch with 21.
     */
    final void doDownloadFiles(String deviceUid,
            List<StreamSyncFileParams> fileParams) {
        LogUtil2.debug(TAG, "doDownloadCloudDiskFile " + deviceUid + " "
                + fileParams);
        FileParamsBatch batch = new FileParamsBatch(fileParams, null);
        SyncManager.getInstance().dispatch(batch, 21);
    }

    /**
     * As with uploadFiles, fileParams must be an ArrayList for the cast to succeed. The deviceUid
     * travels under the "module" key.
     */
    public void downloadFiles(String deviceUid,
            List<StreamSyncFileParams> fileParams) {
        Message message = this.handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("module", deviceUid);
        ArrayList<StreamSyncFileParams> mList = (ArrayList<StreamSyncFileParams>) fileParams;
        data.putParcelableArrayList("file_params", mList);
        message.what = 21;
        message.obj = data;
        this.handler.sendMessage(message);
    }

    public void onModuleClosed(String module) {
    }

    /**
     * Sends message 5 with arg2 0, which FilesHandler turns into isRemoveFiles false.
     * postClearCacheFiles differs only by sending arg2 1.
     */
    public void postCancelFiles(String module, List<StreamSyncFileParams> fileParams, boolean clearCache) {
        Message message = this.handler.obtainMessage();
        message.what = 5;
        message.arg1 = (clearCache ? 1 : 0);
        message.arg2 = 0;
        message.obj = fileParams;
        this.handler.sendMessage(message);
    }

    public void postClearCacheFiles(String module,List<StreamSyncFileParams> fileParams, boolean clearCache) {
        Message message = this.handler.obtainMessage();
        message.what = 5;
        message.arg1 = (clearCache ? 1 : 0);
        message.arg2 = 1;
        message.obj = fileParams;
        this.handler.sendMessage(message);
    }

    /**
     * Called on the handler thread for message 30.
     */
    void deleteFiles(ArrayList<StreamSyncFileParams> fileParams) {
        SyncManager.getInstance().deleteByParams(fileParams);
    }

    /**
     * A null list is ignored. Otherwise SyncManager.updateParams receives both flags unchanged.
     */
    public void cancelFiles(List<StreamSyncFileParams> fileParams, boolean clearCache,
            boolean isRemoveFiles) {
        LogUtil2.debug(TAG, "============cancel:" + fileParams + " isClearCache:" + clearCache);
        if (fileParams != null) {
            SyncManager.getInstance().updateParams(fileParams, clearCache, isRemoveFiles);
        }
    }
}
