/*
 * Restarts the upload of one local file referenced by a server global id. On a worker thread it
 * makes sure the entity has an MD5, stamps a fresh unique id, stores both in the transfer database
 * and asks the server for the file's origin info. On the main thread it rereads the row and either
 * hands it to the upload manager or starts an ApplySpaceTask. The apply id "1" is written here as
 * a placeholder and SaveSrcTask checks it too, and the failure paths end in beginUpload.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.CloudDiskThumbnailResponse;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;

import java.io.File;

/**
 * 根据本地文件重新发起申请空间
 */
public class GetFileIdByGlobalIdTask extends AsyncTask<String, Integer, CloudDiskThumbnailResponse> {
    private static final String TAG = GetFileIdByGlobalIdTask.class.getSimpleName();
    private static final int FILE_NOT_EXIST = 1;
    private CloudFileTransEntity entity;
    private String globalid;
    private CloudTransferManager.OnOnTransferListener mUpListener;

    public GetFileIdByGlobalIdTask(CloudFileTransEntity entity, String globalid) {
        this.entity = entity;
        this.globalid = globalid;
    }

    @Override
    protected CloudDiskThumbnailResponse doInBackground(String... strings) {

        File f = new File(entity.getLocalPath());

        if (TextUtils.isEmpty(entity.getMd5())) {
            LogUtil2.debug(TAG, "calc MD5 begin");
            entity.setMd5(CloudUtils.md5OfFile(f));
        }
        // An MD5 still empty after hashing, or a size of zero, stops the task: the row gets one
        // status pair when the file is gone and another when it exists, and null is returned.
        if (TextUtils.isEmpty(entity.getMd5()) || entity.getSize() == 0) {
            LogUtil2.debug(TAG, "md5 is empty");
            if (!f.exists()) {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(entity.get_id()), 4, 0, String.valueOf(2));
            } else {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(entity.get_id()), 7, 0, String.valueOf(6));
            }
            return null;
        } else {
            // 生成新的uniqueId
            String uniqueId = CloudUtils.md5Hex(entity.getMd5() + System.currentTimeMillis());
            // Hashing the MD5 together with the current time gives two uploads of identical
            // content different unique ids, e.g. the same MD5 at two different milliseconds yields
            // two distinct hex strings.
            entity.setUniqueId(uniqueId);
            // The new MD5 and unique id are saved before the network call, so the row keeps them
            // even if the request fails.
            CloudDiskTransferManagerDbHelper.getInstance().updateMD5By_ID(entity.getMd5(), entity.get_id(), uniqueId, 0L);
            return CloudDiskNetDataHelper.getOriginImageInfo(entity, globalid, FILE_NOT_EXIST);
        }
    }

    @Override
    protected void onPostExecute(CloudDiskThumbnailResponse response) {
        super.onPostExecute(response);
        try {
            // The row is reread from the database so the checks below use the stored status and
            // apply id rather than this task's copy.
            if (response != null && response.isSuccessful()) {
                CloudFileTransEntity cloudEntity = CloudDiskTransferManagerDbHelper.getInstance().getEntityById(String.valueOf(entity.get_id()));
                if (cloudEntity == null) {
                    LogUtil2.debug(TAG, "cloudEntity is null");
                    return;
                }
                mUpListener = CloudTransferManager.getInstance().getUplistener();
                // The speed is reset to "0KB/s" so the refreshed row shows no old speed.
                if (cloudEntity.getTransferStatus() == TransferStatusType.UP_LOADING && mUpListener != null) {
                    entity.setUpdateTime(System.currentTimeMillis());
                    entity.setTransferStatus(TransferStatusType.UP_LOADING);
                    entity.setNetSpeed("0KB/s");
                    mUpListener.onRefreshData(CloudTransferManager.REFRESH_MD5_ITEM, entity);
                }
                // A stored apply id of "1" is the placeholder written in the else branch, so a
                // second run that finds it returns without starting an upload.
                if (!TextUtils.isEmpty(cloudEntity.getApplyId())) {
                    if ("1".equals(cloudEntity.getApplyId())) {
                        LogUtil2.debug(TAG, "1 applyid = " + cloudEntity.getApplyId());
                        return;
                    }
                    if (cloudEntity.getTransferStatus() == TransferStatusType.UP_LOADING) {
                        // If commonUpLoadFile returns false, beginUpload is called so the queue
                        // still advances.
                        if (!CloudTransferManager.getInstance().commonUpLoadFile(cloudEntity)) {
                            CloudTransferManager.getInstance().beginUpload();
                        }
                    }
                    LogUtil2.debug(TAG, "applyid is exist " + cloudEntity.getApplyId());
                } else {
                    LogUtil2.debug(TAG, "first applyid is null");
                    // Marks the row with apply id "1" before any space is requested.
                    CloudDiskTransferManagerDbHelper.getInstance().updateApplyID(String.valueOf(entity.get_id()), String.valueOf(0), false, "1");
                    if (cloudEntity.getTransferStatus() == TransferStatusType.UP_LOADING) {
                        // A file id in the first response item leads to a clone carrying the
                        // server's file id and size into ApplySpaceTask with true, leaving this
                        // entity unchanged. Otherwise the original entity goes to ApplySpaceTask
                        // with false.
                        if (response.getData().size() > 0 && !TextUtils.isEmpty(response.getData().get(0).getFileId())) {// 秒传
                            CloudFileTransEntity transEntity = (CloudFileTransEntity) entity.clone();
                            transEntity.setFileId(response.getData().get(0).getFileId());
                            transEntity.setSize(response.getData().get(0).getSize());

                            LogUtil2.debug(TAG, "file id = " + transEntity.getFileId());
                            LogUtil2.debug(TAG, "title = " + transEntity.getSize());
                            new ApplySpaceTask(transEntity, true).executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                        } else {// 重新申请空间上传
                            new ApplySpaceTask(entity, false).executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                        }
                    } else {
                        CloudTransferManager.getInstance().beginUpload();
                    }
                }
            } else {
                // A null response also comes from the MD5/size early exit, so both branches report
                // status 4 with reason 9 to the listener.
                if (null == response) {
                    onRefreshFailData(entity, 4, 9);
                } else {
                    onRefreshFailData(entity, 4, 9);
                    LogUtil2.debug(TAG, " request failed =" + response.getErrMsg());
                }
            }
        } catch (Exception e) {
            LogUtil2.error("CloudTransferManager", "error msg =" + e.getMessage());
            CloudTransferManager.getInstance().beginUpload();
        }
    }

    /**
     * The status and reason are written onto the entity only when a listener exists, but
     * beginUpload is called in every case.
     */
    private void onRefreshFailData(CloudFileTransEntity entity, int status, int transferFailReason) {
        mUpListener = CloudTransferManager.getInstance().getUplistener();
        if (mUpListener != null) {
            entity.setTransferStatus(status);
            entity.setFailReason(transferFailReason);
            mUpListener.onRefreshData(CloudTransferManager.REFRESH_OTHER_ERROR, entity);
        }
        CloudTransferManager.getInstance().beginUpload();
    }
}
