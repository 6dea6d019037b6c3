/*
 * Schedules cloud-disk uploads and downloads by claiming queued rows from the transfer database,
 * handing them to the sync engine, and turning the engine's result callbacks into database
 * updates, listener refreshes and the start of the next transfer. Requests enter through
 * downloadFileList, uploadFileList or beginUpload/beginDownload, and every start funnels through
 * beginTransferInner, which lets at most one entry per direction be in progress. The engine
 * reports back through the TransferCallback methods, each of which marks rows and then usually
 * calls beginUpload or beginDownload again, so the queue drains one file at a time. Network
 * changes open a ten-second window, held in isNetworkChangeScope, during which restarts also pick
 * up network-failed rows. Callers should reach the manager through getInstance so that the engine
 * and device-status registrations happen once.
 */
package com.nearme.clouddisk.manager.transfer;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.protocol.clouddisk.ExtraInfoCloudDisk;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.contract.callback.IGetTransferCallBack;
import com.nearme.clouddisk.contract.callback.INetCallBack;
import com.nearme.clouddisk.dao.CloudDiskTransDao;
import com.nearme.clouddisk.dao.impl.DefaultDiskTransImpl;
import com.nearme.clouddisk.data.bean.DownloadFailedNotify;
import com.nearme.clouddisk.data.bean.DownloadTransferNotify;
import com.nearme.clouddisk.data.bean.RestoreNotify;
import com.nearme.clouddisk.data.bean.TransferNumUpdateEntity;
import com.nearme.clouddisk.data.bean.UploadTransferNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.DownloadDirInfoResp;
import com.nearme.clouddisk.data.bean.response.DownloadFileInfoResp;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.task.FileIsExistTask;
import com.nearme.clouddisk.manager.task.GetFileIdByGlobalIdTask;
import com.nearme.clouddisk.manager.task.InsertAsncTask;
import com.nearme.clouddisk.manager.task.SaveSrcTask;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.util.ActivityManager;
import com.nearme.clouddisk.util.CloudDiskDialogHelper;
import com.nearme.clouddisk.util.CloudDiskPreUtil;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.coloros.cloud.agent.gallery.exif.ExifUtils;
import com.nearme.clouddisk.util.StatisticsFileType;
import com.oppo.ocloud.clouddisk.CloudSyncFilesManager;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.oppo.ocloud.clouddisk.StreamSyncFileParamsWrap;
import com.oppo.ocloud.clouddisk.StreamSyncRegistry;
import com.oppo.ocloud.clouddisk.SyncTask;
import com.oppo.ocloud.clouddisk.TransferCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import text.LogHelper;

/**
 * 传输线程管理类
 */

public class CloudTransferManager implements TransferCallback {

    /**
     * Free-space margin in bytes, 50 × 1024 × 1024. A download batch starts only if available
     * storage minus the batch size stays above it.
     */
    public static final long LOCAL_SURPLUS_SPACE = 52428800L;
    /**
     * Codes from REFRESH_ALL to SPACE_NOT_ENOUGH are passed to OnOnTransferListener.onRefreshData
     * so the screen can tell which kind of change happened.
     */
    public static final int REFRESH_ALL = 100;
    public static final int REFRESH_CHANGE_POSITION = 500;
    public static final int REFRESH_ITEM = 400;
    public static final int REFRESH_MD5_ITEM = 700;
    public static final int REFRESH_OTHER_ERROR = 800;
    public static final int REFRESH_APPLY = 900;
    public static final int REFRESH_SAVE_SRC_FAIL = 600;
    public static final int SPACE_IS_ENOUGH = 300;
    public static final int SPACE_NOT_ENOUGH = 200;
    /**
     * Compared with the sync engine's HTTP code in dealDownLoadFailCode, where it replaces the
     * given fail reason with 0.
     */
    private static final int FILE_IS_NOT_EXIST = 404;
    private static final String TAG = "CloudTransferManager";
    /**
     * Cap on rows in the in-progress status per direction. With 1, beginTransferInner claims at
     * most one row per call.
     */
    private static final int MAX_TRANSFER_SIZE = 1;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CloudTransferManager mInstance;
    /**
     * Compared with Activity.getLocalClassName() to tell whether the transfer screen is in front
     * while its listener is not yet set.
     */
    private static final String TRANFERACT = "com.heytap.clouddisk.activity.UpDownFileManageActivity";
    private static final int MSG_NET_CHANGE_SCOPE_END = 1;
    /**
     * Length of the network-change window in milliseconds, 10 × 1000.
     */
    private static final int NET_CHANGE_SCOPE_TIME = 10 * 1000;
    private CloudDiskTransDao mCloudDiskTransDao;
    private WeakReference<Activity> mWr = null;
    /**
     * Read only by beginUpload, which skips scheduling when it is set.
     */
    private boolean isDelete;
    /**
     * Read only by beginUpload; beginDownload does not consult it.
     */
    private boolean isAllPause;
    /**
     * Started once in the constructor and never referenced again in this class.
     */
    private CloudTransferMonitorThread mMonitorThread;
    /**
     * Rebuilt by every ensureGprsUseDialog call, so showAlertDialog always gets the dialog tied to
     * the current activity.
     */
    private NearAlertDialog mGprsUseDialog;
    /**
     * 网络环境是否处于一个变化的窗口内
     */
    private boolean isNetworkChangeScope = false;

    protected OnOnTransferListener mDownListener;
    protected OnOnTransferListener mUpListener;

    /**
     * Runs on the main looper and ends the network-change window when MSG_NET_CHANGE_SCOPE_END
     * fires, which onNetworkChanged schedules ten seconds after the most recent change.
     */
    private Handler mNetHandler = new Handler(Looper.getMainLooper()) {

        /** {@inheritDoc} */
        @Override
        public void handleMessage(Message msg) {
            LogUtil2.debug(TAG, "net change scope end");
            isNetworkChangeScope = false;
        }
    };

    /**
     * Registers with the device-status dispatcher, CloudSyncFilesManager and StreamSyncRegistry
     * under the "cloud_disk" key used by every transfer request, then starts the monitor thread;
     * getInstance ensures this runs once.
     */
    private CloudTransferManager() {
        DeviceStatusDispatcher.getInstance(AppComponentImpl.getInstance().getContext()).registerListener(new DeviceStatusListenerImpl(this));
        CloudSyncFilesManager.getInstance().registerSync(this, "cloud_disk");
        StreamSyncRegistry.getInstance().register("cloud_disk", this);
        mMonitorThread = new CloudTransferMonitorThread();
        mMonitorThread.start();
    }

    /**
     * Forwards network changes to the manager through a weak reference, so the dispatcher's
     * registration alone does not keep the manager reachable; charging changes are ignored.
     */
    private static class DeviceStatusListenerImpl implements DeviceStatusListener {
        private final WeakReference<CloudTransferManager> mRef;

        public DeviceStatusListenerImpl(CloudTransferManager obj) {
            this.mRef = new WeakReference<>(obj);
        }

        /** {@inheritDoc} */
        @Override
        public void onNetworkChanged(int type) {
            CloudTransferManager instance = this.mRef.get();
            if (instance != null) {
                instance.onNetworkChanged(type);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onChargingStateChanged(boolean ischarging, int chargingtype) {
        }
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from both constructing.
     */
    public static CloudTransferManager getInstance() {
        if (mInstance == null) {
            synchronized (CloudTransferManager.class) {
                if (mInstance == null) {
                    mInstance = new CloudTransferManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Creates a DefaultDiskTransImpl on first call and returns that same object on later calls.
     */
    public CloudDiskTransDao getCloudDiskTransDataImpl() {
        if (mCloudDiskTransDao != null) {
            return mCloudDiskTransDao;
        }
        mCloudDiskTransDao = new DefaultDiskTransImpl();
        return mCloudDiskTransDao;
    }

    /**
     * Runs on the disk IO executor: plain files become download rows directly, while folders are
     * expanded through two network requests. If either request reports an error, nothing is
     * inserted, not even the plain files, and the callback gets onFailed. Otherwise all rows are
     * inserted, the task count is posted and onSuccess gets the row count.
     */
    public void downloadFileList(final List<CloudFileEntity> entityList, final String path, final INetCallBack callBack) {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                ArrayList<CloudFileTransEntity> insertList = new ArrayList<>();
                ArrayList<DownloadDirInfoResp.DownloadDirReqVO> dirReqList = new ArrayList<>();
                // Each row's local path is the target folder plus the file title; for example path
                // "/d" and title "a.jpg" give "/d" + File.separator + "a.jpg".
                for (int i = 0; i < entityList.size(); i++) {
                    CloudFileEntity cloudFileEntity = entityList.get(i);
                    if (cloudFileEntity.isDir()) {
                        dirReqList.add(new DownloadDirInfoResp.DownloadDirReqVO(cloudFileEntity.getId(), 0L));
                    } else {
                        insertList.add(new CloudFileTransEntity(cloudFileEntity.getId(), cloudFileEntity.getPageId(), cloudFileEntity.getTitle(), cloudFileEntity.getSize(), cloudFileEntity.getFileType(), cloudFileEntity.getMd5(),
                                cloudFileEntity.getBucket(), cloudFileEntity.getFileId(), 1, 0, path + File.separator + cloudFileEntity.getTitle(), Uri.EMPTY));
                    }
                }
                // A do-while(false) block, so break skips both folder requests when no folder was
                // selected while still reaching the insert below.
                do {
                    if (dirReqList.size() <= 0) break;
                    // First request: lists the files inside the selected folders as an id-to-path
                    // map.
                    DownloadDirInfoResp.DataList data = CloudDiskNetDataHelper.downLoadDirInfo(dirReqList, "", path);
                    if (!TextUtils.isEmpty(data.getErrMsg())) {
                        if (callBack != null) {
                            callBack.onFailed(data.getErrMsg());
                        }
                        return;
                    }
                    ArrayList<DownloadFileInfoResp.DownloadFileReqVO> fileReqList = new ArrayList<>();
                    // Second request: asks for download info on every file id in that map, passing
                    // the map along with the ids.
                    HashMap<String, String> idAndPathMap = data.getIdAndPath();
                    Iterator<Map.Entry<String, String>> iterator = idAndPathMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        fileReqList.add(new DownloadFileInfoResp.DownloadFileReqVO(entry.getKey(), 0L));
                    }
                    DownloadFileInfoResp.DataList fileInfo = CloudDiskNetDataHelper.downLoadFileInfo(fileReqList, "", idAndPathMap);
                    if (!TextUtils.isEmpty(fileInfo.getErrMsg())) {
                        if (callBack != null) {
                            callBack.onFailed(fileInfo.getErrMsg());
                        }
                        return;
                    }
                    List<CloudFileTransEntity> transfers = fileInfo.getTransEntities();
                    // Fails only when the folders held no files and no plain file was selected
                    // either; an empty folder next to a real file still succeeds.
                    if (transfers.size() == 0 && insertList.size() == 0) {
                        if (callBack != null) {
                            callBack.onFailed("empty dirs");
                        }
                        return;
                    }
                    insertList.addAll(transfers);
                } while (false);

                // An empty entityList reaches here with an empty insertList, so the callback gets
                // onSuccess(0).
                CloudDiskTransferManagerDbHelper.getInstance().InsertDownDatas(insertList);
                postBuffer();
                if (callBack != null) {
                    callBack.onSuccess(insertList.size());
                }
            }
        });
    }

    /**
     * Requires fileList and uriList to be non-null, non-empty and of equal size, since the two
     * lists are paired by position. InsertAsncTask writes the rows on the disk IO executor and
     * beginUpload starts only after a successful insert; a failed insert is dropped silently.
     */
    public void uploadFileList(List<File> fileList, List<Uri> uriList, String dirId) {
        LogHelper.logString("dirId = ", dirId, TAG);
        if (fileList == null || uriList == null || fileList.size() != uriList.size() || fileList.isEmpty()) {
            LogUtil2.warning(TAG, "uploadFileList fileList's size should equal to uriList's size and can't be empty");
            return;
        }
        InsertAsncTask mAsncTask = new InsertAsncTask(fileList, uriList, dirId, new IGetTransferCallBack() {
            @Override
            public void onSuccess() {
                beginUpload();
            }

            @Override
            public void onFailed(String msg) {

            }
        });
        mAsncTask.executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");

    }

    /**
     * Both batch getters and getShareImages return null without doing any work.
     */
    public List<StreamSyncFileParams> getBatchDownloadFiles(long fileid, int count) {
        LogUtil2.debug(TAG, "getBatchDownloadFiles  long  " + fileid + "   int  " + count);
        return null;
    }

    public List<StreamSyncFileParams> getBatchUploadFiles(long fileid, int count) {

        return null;
    }

    public Bundle getShareImages(ArrayList<String> fileIds) {
        return null;
    }

    /**
     * 开始下载
     */
    public void beginDownload() {
        beginDownload(false);
    }

    /**
     * 开始下载
     * Begin download.
     *
     * @param includeNetError the include net error
     */
    public void beginDownload(boolean includeNetError) {
        // Unlike beginUpload, this path checks neither isDelete nor isAllPause before queueing.
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                beginTransferInner(1, includeNetError);
            }
        });
    }

    /**
     * Ensure gprs use dialog.
     */
    public void ensureGprsUseDialog() {
        // The previous dialog is dismissed and a new one built against the current activity, and
        // only when that activity is alive; otherwise mGprsUseDialog stays null.
        CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
        mGprsUseDialog = null;
        if (mGprsUseDialog == null && getActivity() != null && CloudDiskUtil.checkActivityIsAlive(getActivity())) {
            mGprsUseDialog = CloudDiskDialogHelper.createDialogMobilePermission(getActivity(), new CloudDiskDialogHelper.MobilePermissionDialogListener() {
                @Override
                public void onClickListener(boolean isEnable, boolean isEnableTemp) {
                    LogHelper.logBoolean("isEnable==", isEnable, TAG);
                    if (isEnable) {
                        // Accepting sets the temporary mobile-data permission, which
                        // checkNetworkConnected accepts, and restarts both directions.
                        // beginTransferInner clears the same flag once the queue is empty.
                        CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), true);
                        beginUpload();

                        beginDownload();
                    }
                }
            });

        }
    }

    /**
     * 开始上传
     */
    public void beginUpload() {
        beginUpload(false);
    }

    public void beginUpload(boolean includeNetError) {
        LogUtil2.debug(TAG, "beginUpload");
        // Delete and pause are checked on the caller's thread before anything is queued, so a run
        // that is already queued is not stopped by setting them later.
        if (isDelete()) {
            return;
        }
        if (isAllPause()) {
            LogUtil2.debug(TAG, "isAllPause");
            return;
        }
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                beginTransferInner(0, includeNetError);
            }
        });
    }

    /**
     * begin transfer
     */
    private synchronized void beginTransferInner(int transferType, boolean includeNetError) {

        // Synchronized on the manager, so two queued runs can't both read the in-progress count
        // before either has marked a row. Rows are claimed by rewriting their status, and uploads
        // go through commonUpLoadFile or a lookup task, while downloads are collected and sent to
        // the engine in one call at the end. The transfer type is 0 for upload and 1 for download,
        // matching the in-progress status computed just below.
        LogUtil2.debug(TAG, "beginTransferInner type = " + transferType + ", includeNetError = " + includeNetError);
        /**
         * transferring status : 2 for upload, 1 for download
         */
        int status = (transferType == 0) ? 2 : 1;
        // With MAX_TRANSFER_SIZE 1, any row already in progress for this direction ends the call,
        // so the next start waits for a result callback.
        int sizeTransferring = CloudDiskTransferManagerDbHelper.getInstance().queryDatasByStatus(transferType, status).size();
        LogUtil2.debug(TAG, "beginTransferInner sizeTransferring = " + sizeTransferring);
        if (sizeTransferring >= MAX_TRANSFER_SIZE) {
            LogUtil2.debug(TAG, "beginTransferInner sizeTransferring reached MAX : " + MAX_TRANSFER_SIZE);
            return;
        }
        // includeNetError comes from the network-change window, so rows that failed on the network
        // are retried along with waiting ones.
        List<CloudFileTransEntity> waitList = includeNetError ? CloudDiskTransferManagerDbHelper.getInstance().getWaitAndNetErrorList(transferType, 1) : CloudDiskTransferManagerDbHelper.getInstance().getWaitList(transferType, 1);
        int sizeWait = waitList.size();
        LogUtil2.debug(TAG, "beginTransferInner sizeWait = " + sizeWait);

        // A second count from the no-argument queries decides the empty case. It is separate from
        // sizeWait, which is used later.
        int size = includeNetError ? CloudDiskTransferManagerDbHelper.getInstance().getNetWaitList()
                : CloudDiskTransferManagerDbHelper.getInstance().getWaitList();

        //如果不存在等待的数据，直接返回
        if (size <= 0) {
            // When nothing waits and no row is transferring or network-blocked, the temporary
            // mobile-data permission is cleared, so the next transfer on mobile data asks again.
            if (getTransferTaskingCounts() <= 0)
                CloudDiskPreUtil.setEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext(), false);
            return;
        }
        // checkNetworkConnected may also post the mobile-data dialog to the main thread. Only the
        // first waiting row is marked status 6 with reason 11 and refreshed, not the whole queue.
        if (!checkNetworkConnected(AppComponentImpl.getInstance().getContext())) {
            LogUtil2.debug(TAG, "beginTransferInner return : network unavailable");
            if (sizeWait <= 0) {
                return;
            }
            CloudDiskTransferManagerDbHelper.getInstance().updateTranferStatusBy_ID(String.valueOf(6)
                    , waitList.get(0).get_id(), String.valueOf(11));
            if (transferType == 0) {
                upLoadFailRefresh(REFRESH_OTHER_ERROR, waitList.get(0), 6, 11);
            } else {
                downLoadFailRefresh(waitList.get(0), 6, 11, false);
            }
            return;
        }

        // Slots left for this direction; sizeTransferring is 0 here, so diff is 1 and the loop
        // below runs at most once.
        int diff = MAX_TRANSFER_SIZE - sizeTransferring;
        List<CloudFileTransEntity> NeedTransfer = new ArrayList<>();
        ArrayList<StreamSyncFileParams> mTransFile = new ArrayList<>();
        boolean isNeedTransfer = false;
        long needTransferSize = 0;
        boolean isLimited = true;
        // A row is taken only if updateStatusById succeeds in moving it to the in-progress status;
        // if that fails, it is logged and left in the queue.
        for (int i = 0; i < diff && i < sizeWait; i++) {
            // 如果更新数据库成功，则执行任务，否则不处理
            if (CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(
                    String.valueOf(waitList.get(i).get_id()), status, transferType, null)) {
                LogUtil2.debug(TAG, "beginTransferInner update db state : " + waitList.get(i).getLocalPath());
                isNeedTransfer = true;
                NeedTransfer.add(waitList.get(i));
                needTransferSize = needTransferSize + waitList.get(i).getSize();
                if (transferType == 0) {
                    // Rows with an apply id other than empty or "1" are uploaded directly, and the
                    // returned flag is kept in isLimited. With one row per call, that row's result
                    // decides the branch taken below.
                    if (!TextUtils.isEmpty(waitList.get(i).getApplyId()) && !"1".equals(waitList.get(i).getApplyId())) {
                        isLimited = commonUpLoadFile(waitList.get(i));

                    } else {
                        // Rows without that apply id go to one of two tasks, picked by whether the
                        // file's EXIF data yields a global id. isLimited stays true for them.
                        String globalId = ExifUtils.getFileGlobalId(waitList.get(i).getLocalPath());
                        if (TextUtils.isEmpty(globalId)) {
                            LogUtil2.debug(TAG, "is not thumb");
                            new FileIsExistTask(waitList.get(i)).executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                        } else {
                            LogUtil2.debug(TAG, "is not thumb");
                            new GetFileIdByGlobalIdTask(waitList.get(i), globalId)
                                    .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                        }
                    }
                } else {
                    // Downloads are only converted to engine parameters here; they are sent after
                    // the storage check below.
                    mTransFile.add(creatStreamSyncFileParams(waitList.get(i)));
                }

            } else {
                LogUtil2.warning(TAG, "db operation failed : " + waitList.get(i).getLocalPath());
            }
        }

        // Claimed rows get a fresh update time and a second status write with "-1" as the last
        // argument. Uploads skip this when commonUpLoadFile rejected the file, because that method
        // already queued its own status update.
        if (!CloudUtils.isEmpty(NeedTransfer)) {
            if (transferType == 0) {
                if (isLimited) {
                    for (CloudFileTransEntity cloudFileTransEntity : NeedTransfer) {
                        cloudFileTransEntity.setUpdateTime(System.currentTimeMillis());
                        CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(cloudFileTransEntity.get_id()),
                                2, 0, "-1");
                    }
                }
            } else {
                for (CloudFileTransEntity cloudFileTransEntity : NeedTransfer) {
                    cloudFileTransEntity.setUpdateTime(System.currentTimeMillis());
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(cloudFileTransEntity.get_id()),
                            1, 1, "-1");
                }
            }
        }
        if (!isNeedTransfer) {
            LogUtil2.debug(TAG, "beginTransferInner no need upload");
            return;
        }
        if (transferType == 0) {
            // A rejected upload does not refresh the listener; it calls beginUpload again so the
            // next waiting row is tried.
            if (getUplistener() != null && isLimited) {
                mUpListener.onRefreshData(REFRESH_ITEM, NeedTransfer);
            } else if (!isLimited) {
                getInstance().beginUpload();
            }

        } else {
            LogUtil2.debug(TAG, "memory==" + CloudDiskUtil.getAvailStorage());
            LogUtil2.debug(TAG, "memoryIsAmple==" + needTransferSize);
            // Example: 60 MiB available and a 20 MiB file leave 40 MiB, under the 50 MiB margin,
            // so the download is refused.
            boolean memoryIsAmple = (CloudDiskUtil.getAvailStorage() - needTransferSize) > LOCAL_SURPLUS_SPACE;
            if (!memoryIsAmple) {
                // Refused rows are marked status 4 with reason 3, the same pair onDownloadResult
                // writes for result code 7. beginDownload then moves on to the next waiting row,
                // and nothing is sent to the engine.
                for (CloudFileTransEntity cloudFileTransEntity : NeedTransfer) {
                    CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(cloudFileTransEntity.get_id()),
                            4, 1, String.valueOf(3));
                }
                downLoadFailRefresh(NeedTransfer, 4, 3, false);
                if (getDownListener() != null) {
                    mDownListener.onRefreshData(SPACE_NOT_ENOUGH);
                }
                beginDownload();
                return;
            } else {
                if (getDownListener() != null) {
                    mDownListener.onRefreshData(SPACE_IS_ENOUGH);
                    mDownListener.onRefreshData(REFRESH_ITEM, NeedTransfer);
                }
            }
            // Reached only when space is ample. The listener is told SPACE_IS_ENOUGH first, then
            // which rows started.
            CloudSyncFilesManager.getInstance().downloadFiles("cloud_disk", mTransFile);
        }
    }

    /**
     * Uploads only when the file's current length equals the size stored in the row; for example a
     * row sized 1000 whose file now has 1200 bytes is not sent. In that case the row is rewritten
     * with status 4, reason 4 and the new length on the disk IO executor, and false tells
     * beginTransferInner to skip the refresh and try the next row.
     */
    public Boolean commonUpLoadFile(CloudFileTransEntity cloudFileTransEntity) {
        final File file = new File(cloudFileTransEntity.getLocalPath());
        if (file.length() == cloudFileTransEntity.getSize()) {
            CloudSyncFilesManager.getInstance().uploadFiles("cloud_disk", getInstance().streamSyncFileParamsList(cloudFileTransEntity));
            return true;
        }
        LogUtil2.debug(TAG, "commonUpLoadFile file is illegal ");
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatueByFileChange(String.valueOf(cloudFileTransEntity.get_id()),
                        String.valueOf(0), String.valueOf(4), String.valueOf(4), file.length());
            }
        });
        return false;
    }

    /**
     * Acts on the network type given by the device-status dispatcher. Type 0 marks every in-flight
     * and network-blocked row with status 6 and reason 11, the reason the result callbacks also
     * use when no network is connected. Type 1 restarts transfers only when mobile data is
     * allowed. Type 2 dismisses the mobile-data dialog and restarts both directions.
     * onNetworkChanged always passes non-null lists.
     */
    private void changeTransferWarnsByNetworkType(int type, List<CloudFileTransEntity> listNetChangeScope, List<CloudFileTransEntity> listNetDisConnected) {
        switch (type) {
            case 0:
                if (listNetChangeScope != null && listNetChangeScope.size() > 0) {
                    for (CloudFileTransEntity each : listNetChangeScope) {
                        CloudDiskTransferManagerDbHelper.getInstance().updateTransferStatusAndWarnTips(each, 6, 11);
                    }
                }
                if (listNetDisConnected != null && listNetDisConnected.size() > 0) {
                    for (CloudFileTransEntity each : listNetDisConnected) {
                        CloudDiskTransferManagerDbHelper.getInstance().updateTransferStatusAndWarnTips(each, 6, 11);
                    }
                }
                refreshUpAndDownList(type, listNetChangeScope, listNetDisConnected);
                break;
            // Type 1 with the permanent setting restarts both directions at once; without it, the
            // temporary permission is checked, but only when some rows are affected.
            case 1:
                if (CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer()) {
                    beginUpload();
                    beginDownload();
                } else {
                    LogUtil2.debug(TAG, "changeTransferWarnsByNetworkType only wifi transfer");
                    //可能立即进行上传下载
                    if (listNetChangeScope.size() > 0 || listNetDisConnected.size() > 0) {
                        if (CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext())) {
                            beginUpload();
                            beginDownload();
                        } else {
                            if (listNetChangeScope != null && listNetChangeScope.size() > 0) {
                                for (CloudFileTransEntity each : listNetChangeScope) {
                                    CloudDiskTransferManagerDbHelper.getInstance().updateTransferStatusAndWarnTips(each, 6, 12);
                                }
                            }
                            if (listNetDisConnected != null && listNetDisConnected.size() > 0) {
                                for (CloudFileTransEntity each : listNetDisConnected) {
                                    CloudDiskTransferManagerDbHelper.getInstance().updateTransferStatusAndWarnTips(each, 6, 12);
                                }
                            }
                            refreshUpAndDownList(type, listNetChangeScope, listNetDisConnected);
                            CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ensureGprsUseDialog();
                                    CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                                }
                            });
                        }
                    }
                }
                break;
            case 2:
                CloudDiskDialogHelper.dismissAlertDialog(mGprsUseDialog);
                beginUpload();
                beginDownload();
                break;
            default:
                break;
        }
    }

    /**
     * In-flight rows are stopped before the UI is told: uploads are cancelled and downloads have
     * their cached data cleared through CloudSyncFilesManager, then each is refreshed as status 6
     * with reason 11.
     */
    private void refreshUpAndDownList(int type, List<CloudFileTransEntity> listNetConnected, List<CloudFileTransEntity> listNetDisConnected) {
        LogUtil2.debug(TAG, "network change=" + type);
        if (!CloudUtils.isEmpty(listNetConnected)) {
            for (CloudFileTransEntity each : listNetConnected) {
                if (each.getTransferType() == TransferType.TYPE_UPLOAD) {
                    //停止上传
                    LogUtil2.debug(TAG, "each.getApplyId()=" + each.getApplyId());
                    CloudSyncFilesManager.getInstance().postCancelFiles(null, streamSyncFileParamsList(each),
                            false);
                    upLoadFailRefresh(REFRESH_OTHER_ERROR, each, 6, 11);
                } else {
                    CloudSyncFilesManager.getInstance().postClearCacheFiles(null, streamSyncFileParamsList(each),
                            false);
                    downLoadFailRefresh(each, 6, 11, false);
                }
            }
        }
        // Already interrupted rows only need a UI refresh; the reason is 11 for type 0 and 12 for
        // any other type, the same values written to the database in
        // changeTransferWarnsByNetworkType.
        if (!CloudUtils.isEmpty(listNetDisConnected)) {
            for (CloudFileTransEntity each : listNetDisConnected) {
                if (each.getTransferType() == TransferType.TYPE_UPLOAD) {
                    if (type == 0) {
                        upLoadFailRefresh(REFRESH_OTHER_ERROR, each, 6, 11);
                    } else {
                        upLoadFailRefresh(REFRESH_OTHER_ERROR, each, 6, 12);
                    }
                } else {
                    if (type == 0) {
                        downLoadFailRefresh(each, 6, 11, false);
                    } else {
                        downLoadFailRefresh(each, 6, 12, false);
                    }
                }
            }
        }
    }

    /**
     * Runs on the dispatcher's thread. It opens the network-change window at once and moves the
     * database work to the disk IO executor.
     */
    private void onNetworkChanged(final int type) {
        LogHelper.logInt("onNetworkChanged type = ", type, TAG);
        isNetworkChangeScope = true;

        // Removing the pending end message first makes repeated changes extend the window: a
        // change at 0 s and another at 8 s keep it open until 18 s.
        mNetHandler.removeMessages(MSG_NET_CHANGE_SCOPE_END);
        mNetHandler.sendEmptyMessageDelayed(MSG_NET_CHANGE_SCOPE_END, NET_CHANGE_SCOPE_TIME);

        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                //列表中正在传输的数据&&网络中断的数据
                List<CloudFileTransEntity> UploadingDatas = CloudDiskTransferManagerDbHelper.getInstance().getAllTransferAndNetworkBlockTasks();

                //正在上传或下载的数据
                List<CloudFileTransEntity> transferData = new ArrayList<>();
                //网络中断的数据
                List<CloudFileTransEntity> netDisConnected = new ArrayList<>();
                // Rows in status 1 or 2, the in-progress download and upload statuses, are grouped
                // as in-flight, and status 6 rows are grouped as already interrupted.
                for (CloudFileTransEntity cloudFileTransEntity : UploadingDatas) {
                    switch (cloudFileTransEntity.getTransferStatus()) {
                        case 1:
                        case 2:
                            transferData.add(cloudFileTransEntity);
                            break;
                        case 6:
                            netDisConnected.add(cloudFileTransEntity);
                            break;
                        default:
                            LogUtil2.warning(TAG, "other type should not be here");
                            break;
                    }
                }

                changeTransferWarnsByNetworkType(type, transferData, netDisConnected);
            }
        });
    }

    /**
     * True when at least one row matches the given type, status and fail reason.
     */
    public boolean isHasLoading(int transferType, int status, int fail_reason) {
        return CloudDiskTransferManagerDbHelper.getInstance().queryDatesByStatusSum(transferType, status, fail_reason) > 0;
    }

    /**
     * Sum of the rows counted for type 0 (upload) and type 1 (download); postBuffer publishes this
     * number.
     */
    public int getTransferTaskCounts() {
        int sizeUpLoad = CloudDiskTransferManagerDbHelper.getInstance().queryDatesByStatusSum(0);
        int sizeDownLoad = CloudDiskTransferManagerDbHelper.getInstance().queryDatesByStatusSum(1);
        return sizeUpLoad + sizeDownLoad;
    }

    /**
     * Counts only in-progress and network-blocked rows; beginTransferInner uses it to decide when
     * to clear the temporary mobile-data permission.
     */
    public int getTransferTaskingCounts() {
        List<CloudFileTransEntity> UploadingDatas = CloudDiskTransferManagerDbHelper.getInstance().getAllTransferAndNetworkBlockTasks();
        LogUtil2.debug(TAG, "UploadingDatas size=" + UploadingDatas.size());
        return UploadingDatas.size();
    }

    /**
     * Engine callback for a finished download; it always returns true, even for null params. After
     * the switch, every code except 6 cancels the engine task, posts the task count and, unless
     * the code was 4, starts the next download.
     */
    @Override
    public boolean onDownloadResult(StreamSyncFileParams streamSyncFileParams) {
        if (getDownListener() == null) {
            LogUtil2.debug(TAG, "onDownloadResult listener is null");
        }
        if (streamSyncFileParams == null) {
            return true;
        }

        LogUtil2.debug(TAG, "onDownloadResult path = " + streamSyncFileParams.getLocalPath());
        LogUtil2.debug(TAG, "onDownloadResult streamSyncFileParams.getResult() = " + streamSyncFileParams.getResultCode());

        int resultCode = streamSyncFileParams.getResultCode();
        switch (resultCode) {
            // Code 2 moves the temp file to its final path; a failed move is only logged and the
            // row is still treated as done.
            case 2:
                try {
                    FileUtils.move(streamSyncFileParams.getTempPath(), streamSyncFileParams.getLocalPath());
                } catch (Exception e) {
                    LogUtil2.debug(TAG, Log.getStackTraceString(e));
                }
                if (getDownListener() != null) {
                    mDownListener.onDownLoadProgress(streamSyncFileParams, (double) 1);
                }
                // Rows are matched by md5 and relative path with 10 as the status argument, and
                // each is passed to updateDownSuccessEntity. They are then refreshed as status 10
                // with the success statistic.
                List<CloudFileTransEntity> successList = getDownLoadingEntity(streamSyncFileParams, true);
                if (!CloudUtils.isEmpty(successList)) {
                    for (int i = 0; i < successList.size(); i++) {
                        LogUtil2.debug(TAG, "downLoad _id" + successList.get(i).get_id());
                        CloudDiskTransferManagerDbHelper.getInstance().updateDownSuccessEntity(String.valueOf(successList.get(i).get_id()), 1);
                    }
                }
                downLoadFailRefresh(successList, 10, -1, true);
                EventBus.getDefault().post(new RestoreNotify(true));
                break;
            case 3:
                dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams, 4, 8);
                break;
            // Code 6 resets the task and returns early, so the task count is not posted and no
            // next download is started.
            case 6:
                reSetUpDown(streamSyncFileParams);
                return true;
            // Code 7 writes status 4 with reason 3, the same pair beginTransferInner uses when
            // storage is short, and also sends SPACE_NOT_ENOUGH.
            case 7:
                dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams,
                        4, 3);
                if (getDownListener() != null) {
                    mDownListener.onRefreshData(SPACE_NOT_ENOUGH);
                }
                break;
            // Code 4 chooses the reason from the current network: 11 when nothing is connected, 7
            // for type 2, 12 otherwise.
            case 4:
                if (!CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext())) {
                    dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams, 6, 11);
                } else {
                    if (CloudUtils.getNetworkType(AppComponentImpl.getInstance().getContext()) == 2) {
                        dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams, 6, 7);
                    } else {
                        dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams, 6, 12);
                    }
                }
                // The restart includes network-failed rows only while the change window is open;
                // this is why code 4 is left out of the general restart below.
                if (checkNetworkConnected(AppComponentImpl.getInstance().getContext())) {
                    beginDownload(isNetworkChangeScope);
                }
                break;
            case 8:
                dealDownLoadFailCode(streamSyncFileParams.getHttpCode(), streamSyncFileParams, 4, 0);
                break;
            default:
                break;
        }
        reSetUpDown(streamSyncFileParams);
        postBuffer();
        //如果是网络异常，取消，取消其他操作
        if (resultCode != 4 && resultCode != 6) {
            //触发接下来的下载
            beginDownload();
        }
        return true;
    }

    /**
     * Only a StreamSyncFileParamsWrap carrying a SyncTask is handled: the task is marked cancelled
     * and its attached runnable, if present, runs synchronously on the current thread.
     */
    private void reSetUpDown(StreamSyncFileParams streamSyncFileParams) {
        if (streamSyncFileParams instanceof StreamSyncFileParamsWrap) {
            StreamSyncFileParamsWrap streamSyncFileParamsWrap = (StreamSyncFileParamsWrap) streamSyncFileParams;
            SyncTask streamSyncTask = (SyncTask) streamSyncFileParamsWrap.getTask();
            if (streamSyncTask != null) {
                streamSyncTask.setCancelled(true);
                Runnable runnable = (Runnable) streamSyncFileParamsWrap.getRunnable();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Both branches write the same status; an HTTP code of 404 replaces the given fail reason with
     * 0 in the database and in the UI.
     */
    private void dealDownLoadFailCode(int Code, StreamSyncFileParams streamSyncFileParams, int status, int fail_reason) {
        if (streamSyncFileParams == null) {
            return;
        }
        LogHelper.logInt("httpcode=", Code, TAG);
        // The matching rows are read before updateStatusByMd5AndFileId runs, because the lookup
        // filters on the in-progress download status that the update is about to overwrite.
        List<CloudFileTransEntity> downLoadingList = getDownLoadingEntity(streamSyncFileParams, false);
        if (Code != FILE_IS_NOT_EXIST) {
            CloudDiskTransferManagerDbHelper.getInstance().updateStatusByMd5AndFileId(streamSyncFileParams.getMd5(), streamSyncFileParams.getFileId(), 1, streamSyncFileParams.getLocalPath(), status, fail_reason, 1);
            downLoadFailRefresh(downLoadingList, status, fail_reason, false);
        } else {
            CloudDiskTransferManagerDbHelper.getInstance().updateStatusByMd5AndFileId(streamSyncFileParams.getMd5(), streamSyncFileParams.getFileId(), 1, streamSyncFileParams.getLocalPath(), status, 0, 1);
            downLoadFailRefresh(downLoadingList, status, 0, false);
        }
    }

    /**
     * Download rows store a path relative to CLOUD_DRIVE_DOWNLOAD_ROOT_PATH, since
     * creatStreamSyncFileParams prefixes that root. The prefix is cut by length, so with a root
     * "/R" the engine path "/R/a.txt" becomes "/a.txt".
     */
    private List<CloudFileTransEntity> getDownLoadingEntity(StreamSyncFileParams streamSyncFileParams, boolean isSuccess) {
        int size = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH.length();
        String localPath;
        //注意长度检查，
        if (streamSyncFileParams.getLocalPath().length() > size) {
            localPath = streamSyncFileParams.getLocalPath().substring(size);
        } else {
            localPath = "";
        }
        // isSuccess picks between two queries: status argument 10 through
        // successQueryByMd5AndFilePath, or status 1 through queryByMd5AndFilePath.
        if (isSuccess) {
            return CloudDiskTransferManagerDbHelper.getInstance().successQueryByMd5AndFilePath(String.valueOf(1), streamSyncFileParams.getMd5(), String.valueOf(10), localPath);
        } else {
            return CloudDiskTransferManagerDbHelper.getInstance().queryByMd5AndFilePath(String.valueOf(1), streamSyncFileParams.getMd5(), String.valueOf(1), localPath);
        }
    }

    /**
     * Upload rows store the full local path, so the engine's path is used without trimming. The
     * rows in upload status 2 are read before the status rewrite, which would otherwise hide them
     * from the query.
     */
    private void dealUploadFailCode(StreamSyncFileParams streamSyncFileParams, int status, int fail_reason) {
        List<CloudFileTransEntity> uploadingList = CloudDiskTransferManagerDbHelper.getInstance().queryByMd5AndFilePath(String.valueOf(0),
                streamSyncFileParams.getMd5(), String.valueOf(2), streamSyncFileParams.getLocalPath());
        CloudDiskTransferManagerDbHelper.getInstance().updateUploadingTasksStatusAndWarnTips(streamSyncFileParams.getMd5(), streamSyncFileParams.getLocalPath(), String.valueOf(0)
                , String.valueOf(status), String.valueOf(fail_reason), null);
        upLoadFailRefresh(REFRESH_OTHER_ERROR, uploadingList, status, fail_reason);
    }

    /**
     * 状态已经改变，刷新页面
     *
     * @param errorCode
     * @param fileList
     * @param status
     * @param fail_reason
     */
    private void upLoadFailRefresh(int errorCode, List<CloudFileTransEntity> fileList, int status, int fail_reason) {
        if (!CloudUtils.isEmpty(fileList)) {
            for (int i = 0; i < fileList.size(); i++) {
                upLoadFailRefresh(errorCode, fileList.get(i), status, fail_reason);
            }
        }
    }

    /**
     * Does nothing for a null or empty list; otherwise each row is refreshed on its own.
     */
    private void downLoadFailRefresh(List<CloudFileTransEntity> entity, int status, int fail_reason, boolean stastisuccess) {
        if (!CloudUtils.isEmpty(entity)) {
            for (int i = 0; i < entity.size(); i++) {
                downLoadFailRefresh(entity.get(i), status, fail_reason, stastisuccess);
            }
        }
    }

    /**
     * The row is updated in memory and the listener notified on the main thread. Success reports
     * statistic "0" and REFRESH_CHANGE_POSITION, anything else reports "1" and
     * REFRESH_OTHER_ERROR.
     */
    private void downLoadFailRefresh(final CloudFileTransEntity entity, final int status, final int fail_reason, boolean stastisuccess) {
        LogUtil2.debug(TAG, "downLoadFailRefresh network change=" + entity.getTitle());
        CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                entity.setTransferStatus(status);
                entity.setFailReason(fail_reason);
                if (stastisuccess) {
                    statisticsDownload("0", StatisticsFileType.fileType(entity.getFileType()));
                } else {
                    statisticsDownload("1", StatisticsFileType.fileType(entity.getFileType()));
                }
                if (getDownListener() != null) {
                    if (stastisuccess) {
                        mDownListener.onRefreshData(REFRESH_CHANGE_POSITION, entity);
                    } else {
                        mDownListener.onRefreshData(REFRESH_OTHER_ERROR, entity);
                    }
                }
            }
        });
    }

    /**
     * Runs on the disk IO executor so the statistic report and the freeSpace call for the row's
     * apply id stay off the caller's thread. Only the listener call is posted to the main thread,
     * and every upload refresh is counted as the failure statistic "1".
     */
    private void upLoadFailRefresh(final int errorCode, final CloudFileTransEntity entity, final int status, final int fail_reason) {

        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                entity.setTransferStatus(status);
                entity.setFailReason(fail_reason);
                statisticsUpload("1", StatisticsFileType.fileType(entity.getFileType()));
                CloudDiskManager.getInstance().freeSpace(entity.getApplyId());
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getUplistener() != null) {
                            mUpListener.onRefreshData(errorCode, entity);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the disk IO executor. A non-zero count is skipped when AntiShakeUtils.isFastRunAgain
     * reports true for the "postBuffer" key, while a count of zero is always posted.
     */
    public void postBuffer() {
        CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                int taskCounts = getTransferTaskCounts();
                LogHelper.logInt("postBuffer  ", taskCounts, TAG);
                if (taskCounts != 0 && AntiShakeUtils.isFastRunAgain("postBuffer")) {
                    return;
                }
                EventBus.getDefault().post(new TransferNumUpdateEntity(taskCounts));
            }
        });
    }

    /**
     * Records progress in the database by md5, relative path, type 1 and status 1, then forwards
     * it to the download listener when one is set.
     */
    @Override
    public void onDownloadProgress(StreamSyncFileParams streamSyncFileParams, double progress) {
        LogUtil2.debug(TAG, "onDownloadProgress progress = " + progress);
        String localPath = streamSyncFileParams.getLocalPath();
        int size = localPath.length();
        // Unlike getDownLoadingEntity, this substring has no length check, so the engine path must
        // start with the download root.
        String fileDownPath = localPath.substring(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH.length(), size);
        LogUtil2.debug(TAG, "onDownloadProgress streamSyncFileParams = " + CloudUtils.toJson(streamSyncFileParams));
        LogUtil2.debug(TAG, "onDownloadProgress fileDownPath = " + fileDownPath);
        CloudDiskTransferManagerDbHelper.getInstance().updateProgressByMd5(streamSyncFileParams.getMd5(), fileDownPath, String.valueOf(1), String.valueOf(progress),
                String.valueOf(1));
        if (getDownListener() != null) {
            mDownListener.onDownLoadProgress(streamSyncFileParams, progress);
        } else {
            LogUtil2.debug(TAG, "onDownloadProgress listener is null");
        }
    }

    /**
     * The foreground, batch-download and batch-upload callbacks only log or return true; none of
     * them touches the database.
     */
    public void onForegroundDownloadProgress(StreamSyncFileParams streamSyncFileParams, double percent) {

    }

    @Override
    public boolean onForegroundDownloadResult(StreamSyncFileParams streamSyncFileParams) {
        return true;
    }

    @Override
    public boolean onBatchDownloadResults(ArrayList<StreamSyncFileParams> results) {
        LogUtil2.debug(TAG, "onBatchDownloadResults  " + results.toString());
        return true;
    }

    @Override
    public boolean onBatchUploadResults(ArrayList<StreamSyncFileParams> results) {
        LogUtil2.debug(TAG, "onBatchUploadResults   " + results.toString());
        return true;
    }

    /**
     * Uploads match on the full local path with type 0 and upload status 2, the same keys
     * dealUploadFailCode uses.
     */
    @Override
    public void onUploadProgress(StreamSyncFileParams streamSyncFileParams, double progress) {
        LogUtil2.debug(TAG, "onUploadProgress progress = " + progress);
        CloudDiskTransferManagerDbHelper.getInstance().updateProgressByMd5(streamSyncFileParams.getMd5(), streamSyncFileParams.getLocalPath(), String.valueOf(0), String.valueOf(progress),
                String.valueOf(2));
        if (getUplistener() != null) {
            mUpListener.onUploadProgress(streamSyncFileParams, progress);
        } else {
            LogUtil2.debug(TAG, "onUploadProgress listener is null");
        }
    }

    /**
     * Engine callback for a finished upload; null params and a success without a file id return
     * false, every other case returns true. Codes 3, 6 and 9 start the next upload directly, code
     * 4 only when the network check passes, and code 2 starts none here.
     */
    @Override
    public boolean onUploadResult(StreamSyncFileParams streamSyncFileParams) {
        if (streamSyncFileParams == null) {
            LogUtil2.debug(TAG, "onUploadResult is null ");
            return false;
        }
        if (getUplistener() == null) {
            LogUtil2.debug(TAG, "onUploadResult listener is null");
        }
        LogUtil2.debug(TAG, "onUploadResult = " + streamSyncFileParams.getLocalPath());
        LogUtil2.debug(TAG, "onUploadResult streamSyncFileParams.getResult() = " + streamSyncFileParams.getResultCode());
        switch (streamSyncFileParams.getResultCode()) {
            case 2:
                // A success without a server file id returns before the listener, the task reset
                // or SaveSrcTask run.
                if (TextUtils.isEmpty(streamSyncFileParams.getFileId())) {
                    return false;
                }
                if (getUplistener() != null) {
                    mUpListener.onUploadProgress(streamSyncFileParams, (double) 1);
                }
                reSetUpDown(streamSyncFileParams);
                // SaveSrcTask receives the server file id, local path and md5 of the uploaded
                // file.
                new SaveSrcTask(streamSyncFileParams.getFileId(), streamSyncFileParams.getLocalPath(), streamSyncFileParams.getMd5())
                        .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                break;
            case 3:
                // Code 3 writes status 4 with reason 4, the same pair commonUpLoadFile uses when
                // the file's length changed.
                dealUploadFailCode(streamSyncFileParams, 4, 4);
                reSetUpDown(streamSyncFileParams);
                beginUpload();
                break;
            case 6:
                reSetUpDown(streamSyncFileParams);
                beginUpload();
                break;
            case 9:
                // Code 9 writes status 7 with reason 6.
                dealUploadFailCode(streamSyncFileParams, 7, 6);
                reSetUpDown(streamSyncFileParams);
                beginUpload();
                break;
            // Fail reasons follow the same network checks as download code 4: 11 with nothing
            // connected, 7 for type 2, 12 for type 1.
            case 4:
                // Stays 0 when CloudUtils.hasConnectedNetwork is true and CloudUtils.getNetworkType is neither 1 nor 2.
                int fail_reason = 0;
                LogUtil2.debug(TAG, "net is connect=" + CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext()));
                LogUtil2.debug(TAG, "net type=" + CloudUtils.getNetworkType(AppComponentImpl.getInstance().getContext()));
                LogUtil2.debug(TAG, "net is connect2=" + CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext()));
                if (!CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext())) {
                    fail_reason = 11;
                } else if (CloudUtils.getNetworkType(AppComponentImpl.getInstance().getContext()) == 2) {
                    fail_reason = 7;
                } else if (CloudUtils.getNetworkType(AppComponentImpl.getInstance().getContext()) == 1) {
                    fail_reason = 12;
                }
                dealUploadFailCode(streamSyncFileParams, 6, fail_reason);
                reSetUpDown(streamSyncFileParams);
                // As with downloads, network-failed rows are retried only inside the
                // network-change window.
                if (checkNetworkConnected(AppComponentImpl.getInstance().getContext())) {
                    beginUpload(isNetworkChangeScope);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true when CloudUtils.getNetworkType is 2, or when it is 1 and either the persistent or the temporary
     * mobile-data permission is set. In the 1 case without permission, the dialog is posted to the
     * main thread because callers run on the disk IO executor.
     */
    public boolean checkNetworkConnected(Context context) {
        // No connected network always gives false, and no dialog is shown.
        if (!CloudUtils.hasConnectedNetwork(context)) {
            return false;
        }
        if (CloudUtils.getNetworkType(context) == 1) {

            if (CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer() ||
                    CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext())) {
                return true;
            } else {
                CloudDiskExecutorHelper.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ensureGprsUseDialog();
                        CloudDiskDialogHelper.showAlertDialog(mGprsUseDialog);
                    }
                });
                return false;
            }
        }
        if (CloudUtils.getNetworkType(context) == 2) {
            return true;
        }
        // A connected network whose type is neither 1 nor 2 counts as unusable.
        return false;
    }

    /**
     * Undoes only the CloudSyncFilesManager registration made in the constructor.
     */
    public void onDestroy() {
        CloudSyncFilesManager.getInstance().unregisterSync(this, "cloud_disk");
    }

    /**
     * 获取当前页面
     */
    private Activity getActivity() {
        // The current activity is wrapped in a fresh WeakReference on every call and returned at
        // once.
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (activity == null) {
            return null;
        }
        mWr = new WeakReference<>(activity);
        if (mWr != null) {
            return mWr.get();
        } else {
            return null;
        }
    }

    /**
     * With no listener set and the transfer screen in front, a DownloadTransferNotify event is
     * posted; this call still returns null, so callers keep their null checks.
     */
    public OnOnTransferListener getDownListener() {
        if (mDownListener == null) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())
                    && TextUtils.equals(getActivity().getLocalClassName(),
                    TRANFERACT)) {
                EventBus.getDefault().post(new DownloadTransferNotify());
            }
        }
        return mDownListener;
    }

    public void setOnDownTransferListener(OnOnTransferListener listener) {
        mDownListener = listener;
    }

    /**
     * Same rule as getDownListener, posting UploadTransferNotify instead.
     */
    public OnOnTransferListener getUplistener() {
        if (mUpListener == null) {
            if (CloudDiskUtil.checkActivityIsAlive(getActivity())
                    && TextUtils.equals(getActivity().getLocalClassName(),
                    TRANFERACT)) {
                EventBus.getDefault().post(new UploadTransferNotify());
            }
        }
        return mUpListener;
    }

    public void setOnUpTransferListener(OnOnTransferListener listener) {
        mUpListener = listener;
    }

    public boolean isAllPause() {
        return isAllPause;
    }

    public void setAllPause(boolean allPause) {
        isAllPause = allPause;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Clears both listeners, so later refreshes and progress updates only log until the setters
     * are called again.
     */
    public void destroy() {
        LogUtil2.debug(TAG, "destroy listener is null");
        mUpListener = null;
        mDownListener = null;
    }

    /**
     * The argument is not used; every call posts a new DownloadFailedNotify.
     */
    public void postDownloadFailedAction(StreamSyncFileParams streamSyncFileParams) {
        DownloadFailedNotify downloadFailedNotify = new DownloadFailedNotify();
        EventBus.getDefault().post(downloadFailedNotify);
    }

    /**
     * The first argument is "0" for success and "1" for failure, as passed by the refresh helpers;
     * the second is a StatisticsFileType code.
     */
    public void statisticsUpload(String sourceType, int type) {
        AppComponentImpl.getInstance().getContext();
        com.coloros.cloud.util.CloudUtils.reportResourceStatus("upload_res",
                "cloud_drive", sourceType, String.valueOf(type));
    }

    public void statisticsDownload(String sourceType, int type) {
        AppComponentImpl.getInstance().getContext();
        com.coloros.cloud.util.CloudUtils.reportResourceStatus("download_res",
                "cloud_drive", sourceType, String.valueOf(type));
    }

    /**
     * Builds one engine request per row, each with a JSON extra-info block whose mimeType is
     * "text/plain".
     */
    public List<StreamSyncFileParams> streamSyncFileParamsList(List<CloudFileTransEntity> list) {
        List<StreamSyncFileParams> result = new ArrayList<>();
        for (CloudFileTransEntity fileTransEntity : list) {
            StreamSyncFileParams streamSyncFileParams = getInstance().creatStreamSyncFileParams(fileTransEntity);
            ExtraInfoCloudDisk extraInfoCloudDisk = new ExtraInfoCloudDisk();
            extraInfoCloudDisk.mimeType = "text/plain";
            streamSyncFileParams.setExtraInfo(CloudUtils.toJson(extraInfoCloudDisk));
            result.add(streamSyncFileParams);
        }
        return result;
    }

    /**
     * Used for single uploads; on Android Q and above the row's Uri is also attached.
     */
    public List<StreamSyncFileParams> streamSyncFileParamsList(CloudFileTransEntity cloudFileTransEntity) {
        List<StreamSyncFileParams> result = new ArrayList<>();
        StreamSyncFileParams streamSyncFileParams = getInstance().creatStreamSyncFileParams(cloudFileTransEntity);
        ExtraInfoCloudDisk extraInfoCloudDisk = new ExtraInfoCloudDisk();
        extraInfoCloudDisk.mimeType = "text/plain";
        streamSyncFileParams.setExtraInfo(CloudUtils.toJson(extraInfoCloudDisk));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            streamSyncFileParams.setUri(cloudFileTransEntity.getUri());
            result.add(streamSyncFileParams);
        } else {
            result.add(streamSyncFileParams);
        }
        return result;
    }

    /**
     * Download rows hold a path relative to the download root, so the root is prefixed here;
     * upload rows already hold a full path. The "cloud_disk" key matches the module name used when
     * registering with the engine.
     */
    private StreamSyncFileParams creatStreamSyncFileParams(CloudFileTransEntity cloudFileTransEntity) {
        StreamSyncFileParams streamSyncFileParams;
        String localPath = cloudFileTransEntity.getLocalPath();

        String mLocalPath = localPath;
        if (cloudFileTransEntity.getTransferType() == TransferType.TYPE_DOWNLOAD) {
            mLocalPath = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + cloudFileTransEntity.getLocalPath();
        }
        streamSyncFileParams = new StreamSyncFileParams("cloud_disk", mLocalPath, null, cloudFileTransEntity.getSize(),
                cloudFileTransEntity.getFileId(), 50001, 0, cloudFileTransEntity.getMd5(), null, cloudFileTransEntity.getApplyId(), null, null);
        return streamSyncFileParams;
    }

    /**
     * Only logs its arguments.
     */
    public void updateSyncState(boolean param0, boolean param1, int state) {
        LogHelper.logBuilder(new StringBuilder().append("updateSyncState  b ").append(param0).append("  b1  ").append(param1).append(" i "), state, TAG);
    }

    /**
     * Implemented by the transfer screen and set through setOnUpTransferListener and
     * setOnDownTransferListener. The refresh helpers call onRefreshData on the main thread, while
     * beginTransferInner calls it from the disk IO executor.
     */
    public interface OnOnTransferListener {

        void onDownLoadProgress(StreamSyncFileParams streamSyncFileParams, double progress);

        void onUploadProgress(StreamSyncFileParams streamSyncFileParams, double progress);

        void onRefreshData(int code, List<CloudFileTransEntity> fileEntities);

        void onRefreshData(int code, CloudFileTransEntity fileEntity);

        void onRefreshData(int code);

    }
}
