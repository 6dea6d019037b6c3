/*
 * Finishes an upload once the source file is on the server. On a worker thread it records the file
 * id against every transfer row matching the MD5 and path, gives each row an apply id where
 * possible, and sends one batch of create requests. On the main thread it marks each row finished
 * or failed from its own response. A placeholder apply id of "1" is treated as none, matching
 * GetFileIdByGlobalIdTask. onPostExecute always ends in beginUpload, even after a swallowed
 * exception.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.data.bean.response.BaseResp;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferWarn;
import text.LogHelper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.RestoreNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.ApplySpaceResp;
import com.nearme.clouddisk.data.bean.response.SaveSrcFileInfoResp;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.util.StatisticsFileType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件上传成功通知服务端
 */
public class SaveSrcTask extends AsyncTask<String, Integer, List<SaveSrcFileInfoResp>> {
    private static final String TAG = "SaveSrcTask";
    private CloudTransferManager.OnOnTransferListener mUpListener;
    /**
     * Filled in doInBackground with one create request per matched row, in the same order as the
     * list sent with it to saveSrcFileInfo.
     */
    List<SaveSrcFileInfoResp.CreateRequest> reqBeans;
    private String srcFilePath;
    private String srcFileId;
    private String srcMd5;

    public SaveSrcTask(String srcFileId, String srcFilePath, String srcMd5) {
        LogUtil2.debug(TAG, "SaveSrcTask constructor" + " filePath=" + srcFilePath);
        reqBeans = new ArrayList<>();
        this.srcFileId = srcFileId;
        this.srcFilePath = srcFilePath;
        this.srcMd5 = srcMd5;
    }

    @Override
    protected List<SaveSrcFileInfoResp> doInBackground(String... strings) {
        LogUtil2.debug(TAG, "upload success");
        // saveFileId updates the database with status strings "10" and "0" and returns the
        // affected rows. A null or empty result skips the server call and returns null, so
        // onPostExecute only flushes, may post the restore event and restarts the queue.
        List<CloudFileTransEntity> list = CloudDiskTransferManagerDbHelper.getInstance().saveFileId(srcMd5, srcFilePath, srcFileId, String.valueOf(10), String.valueOf(0));
        if (list != null && list.size() > 0) {
            for (CloudFileTransEntity cloudFileTransEntity : list) {
                cloudFileTransEntity.setFileId(srcFileId);
                // Clearing the placeholder "1" makes the row request real space below.
                if ("1".equals(cloudFileTransEntity.getApplyId()))
                    cloudFileTransEntity.setApplyId(null);
                if (TextUtils.isEmpty(cloudFileTransEntity.getApplyId())) {
                    // An apply id is kept only when the response is successful and its data
                    // reports a positive apply result; otherwise the request carries the row's
                    // empty apply id.
                    ApplySpaceResp applySpaceResp = CloudDiskNetDataHelper.applySpace(cloudFileTransEntity, true, 1);
                    if (applySpaceResp != null) {
                        ApplySpaceResp.DataBean dataBean = applySpaceResp.getData();
                        if (applySpaceResp.isSuccessful() && dataBean.isApplyResult()) {
                            cloudFileTransEntity.setApplyId(dataBean.getApplyId());
                        }
                    }
                }
                LogUtil2.debug(TAG, LogHelper.builder("upload pageId = ").append(cloudFileTransEntity.getPageId()).append("; applyId = ").append(cloudFileTransEntity.getApplyId()).toString());
                // Each request uses the row's own directory, title, MD5, size, bucket, file type
                // and unique id together with the shared srcFileId, so several rows can point at
                // one uploaded file.
                final SaveSrcFileInfoResp.CreateRequest createRequest = new SaveSrcFileInfoResp.CreateRequest(cloudFileTransEntity.getPageId(), cloudFileTransEntity.getTitle(), cloudFileTransEntity.getMd5(), cloudFileTransEntity.getSize(), cloudFileTransEntity.getBucket(), srcFileId, cloudFileTransEntity.getApplyId(), cloudFileTransEntity.getFileType(), cloudFileTransEntity.getUniqueId());
                reqBeans.add(createRequest);
            }
            return CloudDiskNetDataHelper.saveSrcFileInfo(reqBeans, list, 1);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<SaveSrcFileInfoResp> saveSrcFileInfoResp) {
        super.onPostExecute(saveSrcFileInfoResp);
        try {
            mUpListener = CloudTransferManager.getInstance().getUplistener();
            CloudTransferManager.getInstance().postBuffer();
            // A RestoreNotify event goes to the default EventBus whenever a network is connected,
            // whatever the results below.
            if (com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(AppComponentImpl.getInstance().getContext()))
                EventBus.getDefault().post(new RestoreNotify());
            if (saveSrcFileInfoResp != null && saveSrcFileInfoResp.size() > 0) {
                for (int i = 0; i < saveSrcFileInfoResp.size(); i++) {
                    SaveSrcFileInfoResp cloudUpdateMsgResp = saveSrcFileInfoResp.get(i);
                    // Each response carries its own entity, so results are matched to rows without
                    // relying on list order, and null entries are skipped.
                    if (cloudUpdateMsgResp != null && cloudUpdateMsgResp.isSuccessful()) {
                        CloudFileTransEntity srcEntity = cloudUpdateMsgResp.getEntity();
                        if (cloudUpdateMsgResp.getData() != null) {
                            // When present, the server data replaces the row's global id and
                            // title.
                            srcEntity.setGlobalId(cloudUpdateMsgResp.getData().getGlobalId());
                            srcEntity.setTitle(cloudUpdateMsgResp.getData().getFileName());
                        }
                        CloudTransferManager.getInstance().statisticsUpload("0", StatisticsFileType.fileType(srcEntity.getFileType()));
                        if (mUpListener != null) {
                            srcEntity.setTransferStatus(TransferStatusType.LOAD_FINISH);
                            mUpListener.onRefreshData(CloudTransferManager.REFRESH_CHANGE_POSITION, srcEntity);
                        }
                    } else if (cloudUpdateMsgResp != null) {
                        final CloudFileTransEntity transEntity = cloudUpdateMsgResp.getEntity();
                        // Space is freed on the disk IO executor unless the apply id is the
                        // placeholder "1".
                        if (!"1".equals(transEntity.getApplyId())) {
                            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                                @Override
                                public void run() {
                                    CloudDiskManager.getInstance().freeSpace(transEntity.getApplyId());
                                }
                            });
                        }
                        transEntity.setTransferStatus(TransferStatusType.LOAD_FAIL);
                        // Directory errors, illegal names and duplicate names each map to their
                        // own fail reason; any other code falls back to the generic save failure.
                        if (cloudUpdateMsgResp.getCode() == BaseResp.CODE_ILLEGAL_DIR || cloudUpdateMsgResp.getCode() == BaseResp.CODE_NO_EXISTS_TARGET_DIR) {
                            transEntity.setFailReason(TransferWarn.SRC_SAVE_FAIL_STR);
                        } else if (cloudUpdateMsgResp.getCode() == BaseResp.CODE_INPUT_ILLEGAL_NAME) {
                            transEntity.setFailReason(TransferWarn.SRC_SAVE_FAIL_STR_ILLEGAL_NAME);
                        } else if (cloudUpdateMsgResp.getCode() == BaseResp.CODE_DUPLICATION_FILE_NAME) {
                            transEntity.setFailReason(TransferWarn.SRC_SAVE_FAIL_STR_DUPLICATION_FILE_NAME);
                        } else {
                            transEntity.setFailReason(TransferWarn.SRC_SAVA_FAIL);
                        }
                        CloudTransferManager.getInstance().statisticsUpload("1", StatisticsFileType.fileType(transEntity.getFileType()));
                        // Progress is reset to 0 for the failed row. The failure statistic above
                        // is recorded whether or not a listener exists.
                        transEntity.setPercentage(String.valueOf(0));
                        if (mUpListener != null) {
                            mUpListener.onRefreshData(CloudTransferManager.REFRESH_SAVE_SRC_FAIL, transEntity);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs after success, failure or a swallowed exception, so the next queued upload
            // always starts.
            CloudTransferManager.getInstance().beginUpload();
        }
    }
}
