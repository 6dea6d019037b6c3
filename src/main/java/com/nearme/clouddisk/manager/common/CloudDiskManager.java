/*
 * Acts as a process-wide singleton that keeps the application Context for the cloud disk module
 * and reacts to account changes. init stores the context, schedules settings and blacklist setup
 * on the disk IO executor, and registers this object as an AccountListener; destroy unregisters
 * it. On login it initializes user messages and may refresh the client config. On logout it clears
 * user messages and settings, then in the background cancels pending transfers, clears cached ones
 * and wipes the module's database. creatStreamSyncFileParams builds the sync-file parameters those
 * cancel and clear calls need.
 */
package com.nearme.clouddisk.manager.common;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.protocol.clouddisk.ExtraInfoCloudDisk;
import com.coloros.cloud.sdk.account.Account;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskDbManager;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.module.filemanager.common.AppProtectedUtils;
import com.nearme.clouddisk.module.filemanager.fliter.BlacklistParser;
import com.nearme.clouddisk.util.CloudDiskDateUtil;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.oppo.ocloud.clouddisk.CloudSyncFilesManager;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskManager implements AccountListener {
    private static final String TAG = "CloudDiskManager";
    @SuppressLint("StaticFieldLeak")
    private static volatile CloudDiskManager sInstance;

    /**
     * Set in init to the application context, so the static singleton holds no Activity. It stays
     * null until init runs, so getContext, destroy and getCloudDiskDateUtils depend on init having
     * been called first.
     */
    private Context mContext;
    private volatile CloudDiskDateUtil mCloudDiskDateUtils;

    private CloudDiskManager() {
    }

    /**
     * Both status queries run before clearClourDriveData; clearing first would leave no records to
     * cancel or uncache. Records with status 0 have their applied space released one by one and
     * are then cancelled in one batch call. Records with status 1 only have their cached files
     * cleared. All of this runs on the disk IO executor, so the method returns before any of it
     * finishes.
     */
    private void cancelAllTransferTask() {
        LogUtil2.debug(TAG, "执行删除本地缓存");
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                List<CloudFileTransEntity> transEntities = CloudDiskTransferManagerDbHelper.getInstance().queryDatasByStatus(0);
                List<CloudFileTransEntity> successTransEntities = CloudDiskTransferManagerDbHelper.getInstance().queryDatasByStatus(1);
                if (transEntities != null && transEntities.size() > 0) {
                    for (CloudFileTransEntity entity : transEntities) {
                        freeSpace(entity.getApplyId());
                    }
                    CloudSyncFilesManager.getInstance().postCancelFiles(null, creatStreamSyncFileParams(transEntities), true);
                }
                if (successTransEntities != null && successTransEntities.size() > 0) {
                    CloudSyncFilesManager.getInstance().postClearCacheFiles(null, creatStreamSyncFileParams(successTransEntities), true);
                }
                LogUtil2.debug(TAG, "执行删除本地缓存2");
                CloudDiskDbManager.getInstance().clearClourDriveData();
            }
        });
    }

    public static CloudDiskManager getInstance() {
        // The unsynchronized first check keeps the common path free of locking. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (CloudDiskManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * dataList must not be null because it is iterated directly; an empty list gives an empty
     * result. Upload records keep their local path as it is. Every other transfer type has
     * CLOUD_DRIVE_DOWNLOAD_ROOT_PATH prepended, so its stored local path is relative to the
     * download root.
     */
    public List<StreamSyncFileParams> creatStreamSyncFileParams(List<CloudFileTransEntity> dataList) {
        ArrayList<StreamSyncFileParams> syncFileParams = new ArrayList<>();
        for (CloudFileTransEntity entity : dataList) {
            String path = null;
            if (entity.getTransferType() == TransferType.TYPE_UPLOAD) {
                path = entity.getLocalPath();
            } else {
                path = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + entity.getLocalPath();
            }
            StreamSyncFileParams streamSyncFileParams = new StreamSyncFileParams("cloud_disk",
                    path,
                    null,
                    entity.getSize(),
                    entity.getFileId(),
                    50001, 0, entity.getMd5(), null, entity.getApplyId(), null, null);
            // Only uploads get extra info, which is serialized to JSON with a text/plain mime
            // type.
            if (entity.getTransferType() == TransferType.TYPE_UPLOAD) {
                ExtraInfoCloudDisk extraInfoCloudDisk = new ExtraInfoCloudDisk();
                extraInfoCloudDisk.mimeType = "text/plain";
                streamSyncFileParams.setExtraInfo(CloudUtils.toJson(extraInfoCloudDisk));
            }
            syncFileParams.add(streamSyncFileParams);
        }
        return syncFileParams;
    }

    public void destroy() {
        AccountManager.getInstance(mContext).removeListener(this);
    }

    public void freeSpace(String applyId) {
        // A null or empty applyId and the value "1" are skipped, so no cancel request is sent for
        // them. Any other id is passed to CloudUtils.cancelApplySpace along with the application
        // component.
        if (!TextUtils.isEmpty(applyId) && !applyId.equals("1")) {
            CloudUtils.cancelApplySpace(AppComponentImpl.getInstance(), applyId);
        }
    }

    public CloudDiskDateUtil getCloudDiskDateUtils() {
        // Created lazily under this instance's lock, using the same double-checked pattern as
        // getInstance and a volatile field for the same reason. It is built from mContext, so
        // calling this before init passes a null context.
        if (mCloudDiskDateUtils == null) {
            synchronized (this) {
                if (mCloudDiskDateUtils == null) {
                    mCloudDiskDateUtils = new CloudDiskDateUtil(mContext);
                }
            }
        }
        return mCloudDiskDateUtils;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        //在IO线程初始化，getInstance()构造时会读取本地配置
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                CloudDiskSettingManager.getInstance();
                AppProtectedUtils.setGallery3dProtected(mContext);
                BlacklistParser.initializeBlacklist(mContext);
            }
        });
        // The listener is registered on the calling thread right away, while the IO setup above
        // may still be running. destroy undoes this registration.
        AccountManager.getInstance(mContext).addListener(this);
    }

    @Override
    public void onAccountLogin(Account account) {
        UserMsgManager.getInstance().init();
        // updateConfigIfNeed re-checks login and the time since the last update on the IO thread,
        // so a login does not always lead to a network request.
        CloudDiskSettingManager.getInstance().updateConfigIfNeed();
    }

    @Override
    public void onAccountLogout(boolean b, Account account) {
        // Settings are reset before the transfer cleanup is queued; the cleanup itself runs later
        // on the IO executor.
        UserMsgManager.getInstance().clearUserMsg();
        CloudDiskSettingManager.getInstance().clearUserSetting();
        cancelAllTransferTask();
    }
}
