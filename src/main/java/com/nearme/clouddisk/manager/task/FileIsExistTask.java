/*
 * Checks one queued upload before it starts. On a worker thread it computes the file's MD5 if it
 * is missing, stores it with a new unique id in the transfer database, asks the server whether the
 * content already exists, and rereads the row. On the main thread it chooses the next step from
 * that reply and the row's state: report a failure, skip an entity holding the apply-id
 * placeholder, resume an upload that already has an apply id, or start ApplySpaceTask with the
 * existence flag. mLoadFail carries the reason for a local failure across to onPostExecute,
 * because the background step returns null in that case.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.FileIsUpLoadResp;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;

import java.io.File;

public class FileIsExistTask extends AsyncTask<String, Integer, PackData<FileIsUpLoadResp, CloudFileTransEntity>> {
    private static final String TAG = "FileIsExistTask";
    private static final int FILE_NOT_EXIST = 1;
    private static final int MD5_IS_EMPTY = 2;
    /**
     * Reset to -1 at the start of each run and set only when the local check fails. So -1 together
     * with a missing reply means the server check itself failed.
     */
    private int mLoadFail = -1;
    /**
     * Changed in place: the MD5, unique id and status are set on the same object the caller passed
     * in.
     */
    private CloudFileTransEntity entity;
    private CloudTransferManager.OnOnTransferListener mUpListener;

    public FileIsExistTask(CloudFileTransEntity entity) {
        this.entity = entity;
    }

    @Override
    protected PackData<FileIsUpLoadResp, CloudFileTransEntity> doInBackground(String... strings) {
        mLoadFail = -1;
        //里面做了耗时操作
        File f = new File(entity.getLocalPath());
        if (TextUtils.isEmpty(entity.getMd5())) {
            //重新计算MD5
            LogUtil2.debug(TAG, "calc MD5 begin");
            // An empty result from hashing is caught by the check below.
            entity.setMd5(CloudUtils.md5OfFile(f));
        }

        LogUtil2.debug(TAG, "file local path = " + entity.getLocalPath() + "; md5 = " + entity.getMd5());

        // A zero size is treated the same as a missing MD5. The row is written here with the same
        // pairs that onPostExecute later reports: a missing file gives status 4 with reason 2, and
        // an existing file gives 7 with reason 6.
        if (TextUtils.isEmpty(entity.getMd5()) || entity.getSize() == 0) {
            LogUtil2.debug(TAG, "md5 is empty");
            if (f.exists() == false) {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(entity.get_id())
                        , 4, 0, String.valueOf(2));
                mLoadFail = FILE_NOT_EXIST;
            } else {
                CloudDiskTransferManagerDbHelper.getInstance().updateStatusById(String.valueOf(entity.get_id())
                        , 7, 0, String.valueOf(6));
                mLoadFail = MD5_IS_EMPTY;
            }

            return null;
        }
        //MD5变化，需要更新数据库
        String unique_id = CloudUtils.md5Hex(entity.getMd5() + System.currentTimeMillis());
        entity.setUniqueId(unique_id);
        CloudDiskTransferManagerDbHelper.getInstance().updateMD5By_ID(entity.getMd5(), entity.get_id(), unique_id, 0L);
        // The server query runs after the database write. The row is then reread so onPostExecute
        // sees its current status and apply id, which can differ from the in-memory entity.
        FileIsUpLoadResp fileIsUpLoadResp = CloudDiskNetDataHelper.fileIsUpLoad(entity, 1);
        //确保MD5是最新
        CloudFileTransEntity newestEntity = CloudDiskTransferManagerDbHelper.getInstance()
                .getEntityById(String.valueOf(entity.get_id()));
        return new PackData<FileIsUpLoadResp, CloudFileTransEntity>(fileIsUpLoadResp, newestEntity);
    }

    @Override
    protected void onPostExecute(PackData<FileIsUpLoadResp, CloudFileTransEntity> packData) {
        super.onPostExecute(packData);
        try {
            if (entity == null) {
                return;
            }

            // doInBackground returns no pack when the local check failed
            FileIsUpLoadResp fileIsUpLoadResp = packData == null ? null : packData.t;
            // Local failure reasons take priority. Otherwise, a null or unsuccessful server reply
            // gives status 4 with reason 9.
            if (fileIsUpLoadResp == null || !fileIsUpLoadResp.isSuccessful()) {
                if (fileIsUpLoadResp == null) {
                    if (mLoadFail == FILE_NOT_EXIST) {
                        onRefreshFailData(entity, 4, 2);
                    } else if (mLoadFail == MD5_IS_EMPTY) {
                        onRefreshFailData(entity, 7, 6);
                    } else {
                        onRefreshFailData(entity, 4, 9);
                    }
                } else {
                    onRefreshFailData(entity, 4, 9);
                    LogUtil2.debug(TAG, "FileIsExistTask request failed =" + fileIsUpLoadResp.getErrMsg());
                }
                return;
            }
            //servicedata
            FileIsUpLoadResp.DataBean fileIsUpLoadBean = fileIsUpLoadResp.getData();
            CloudFileTransEntity newestEntity = packData.r;
            // A missing row ends here without calling beginUpload.
            if (newestEntity == null) {
                LogUtil2.debug(TAG, "cloudEntity is null");
                return;
            }

            mUpListener = CloudTransferManager.getInstance().getUplistener();
            // The item is shown as uploading at 0KB/s only when the stored row has an MD5, is in
            // the uploading state and a listener exists.
            if (!TextUtils.isEmpty(newestEntity.getMd5())
                    && newestEntity.getTransferStatus() == TransferStatusType.UP_LOADING
                    && mUpListener != null) {
                entity.setUpdateTime(System.currentTimeMillis());
                entity.setTransferStatus(TransferStatusType.UP_LOADING);
                entity.setNetSpeed("0KB/s");
                mUpListener.onRefreshData(CloudTransferManager.REFRESH_MD5_ITEM, entity);
            }

            // With the placeholder, the method returns at once. With any other id, an uploading
            // row resumes its upload directly, without a new space request.
            if (!TextUtils.isEmpty(newestEntity.getApplyId())) {
                if (ApplySpaceTask.APPLY_ID_PLACE_HOLDER.equals(newestEntity.getApplyId())) {
                    LogUtil2.debug(TAG, "1 applyid = " + newestEntity.getApplyId());
                    return;
                }
                if (newestEntity.getTransferStatus() == TransferStatusType.UP_LOADING) {
                    if (!CloudTransferManager.getInstance().commonUpLoadFile(newestEntity)) {
                        CloudTransferManager.getInstance().beginUpload();
                    }
                }
                LogUtil2.debug(TAG, "applyid is exist " + newestEntity.getApplyId());
                return;
            } else {
                LogUtil2.debug(TAG, "first applyid is null");
                // Writes the placeholder on the disk IO executor, so a later check of the same
                // entity returns early. This runs whether or not the row is uploading.
                CloudDiskExecutorHelper.getInstance().executeOnDiskIO(() ->
                        CloudDiskTransferManagerDbHelper.getInstance()
                                .updateApplyID(String.valueOf(entity.get_id()), String.valueOf(0), false, ApplySpaceTask.APPLY_ID_PLACE_HOLDER));
            }

            //开始上传才往下走
            if (newestEntity.getTransferStatus() == TransferStatusType.UP_LOADING) {
                // If the server already has the content, a clone takes the server's file id,
                // leaving the original entity unchanged, and ApplySpaceTask runs with isExist
                // true. Otherwise the original entity is sent to apply for upload.
                if (fileIsUpLoadBean.isExist()) {
                    CloudFileTransEntity newEntity = (CloudFileTransEntity) entity.clone();
                    String fileId = fileIsUpLoadResp.getData().getFileId();
                    newEntity.setFileId(fileId);
                    LogUtil2.debug(TAG, "file id = " + newEntity.getFileId());
                    LogUtil2.debug(TAG, "title = " + newEntity.getTitle());
                    new ApplySpaceTask(newEntity, true)
                            .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");

                } else {
                    new ApplySpaceTask(entity, false)
                            .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                }
            } else {
                //继续开始新的upload任务
                CloudTransferManager.getInstance().beginUpload();
            }

        } catch (Exception e) {
            // Exceptions, such as a null data bean on a successful reply, are logged and the queue
            // moves on.
            LogUtil2.error("CloudTransferManager", "error msg =" + e.getMessage());
            //继续开始新的upload任务
            CloudTransferManager.getInstance().beginUpload();
        }
    }

    /**
     * Fetches the listener again because the failure path runs before onPostExecute assigns it.
     * Sets status and reason only when a listener exists, then always advances the queue.
     */
    private void onRefreshFailData(CloudFileTransEntity tEntity, int errorCode, int failReason) {
        mUpListener = CloudTransferManager.getInstance().getUplistener();
        if (mUpListener != null) {
            tEntity.setTransferStatus(errorCode);
            tEntity.setFailReason(failReason);
            mUpListener.onRefreshData(CloudTransferManager.REFRESH_OTHER_ERROR, tEntity);
        }
        CloudTransferManager.getInstance().beginUpload();
    }
}
