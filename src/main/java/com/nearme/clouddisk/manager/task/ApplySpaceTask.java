/*
 * Requests cloud space for one transfer entity on a background thread, then moves the upload
 * pipeline forward on the main thread based on the reply. When space is granted, the apply id is
 * stored on the entity. If the server already holds the file, the entity goes to SaveSrcTask;
 * otherwise it is handed to CloudTransferManager for upload. Every failure path ends in
 * beginUpload so the transfer queue keeps advancing.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferWarn;
import android.os.AsyncTask;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.data.bean.response.ApplySpaceResp;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.util.CloudDiskPreUtil;

public class ApplySpaceTask extends AsyncTask<String, Integer, ApplySpaceResp> {
    private static final String TAG = "ApplySpaceTask";
    /**
     * FileIsExistTask writes this value as the apply id when an entity has none yet, and it
     * returns early when it finds this value.
     */
    public static final String APPLY_ID_PLACE_HOLDER = "1";
    private CloudFileTransEntity mEntity;
    /**
     * True when the server already holds content with the same MD5. On success this switches the
     * next step from uploading to SaveSrcTask.
     */
    private boolean mIsExist;
    /**
     * Fetched in onPostExecute, not at construction, so it is null if no listener is registered at
     * that moment. UI refreshes are then skipped, but the queue still advances.
     */
    private CloudTransferManager.OnOnTransferListener mUpListener;

    public ApplySpaceTask(CloudFileTransEntity entity, boolean isExist) {
        mEntity = entity;
        mIsExist = isExist;
    }

    @Override
    protected ApplySpaceResp doInBackground(String... strings) {
        LogUtil2.debug(TAG, "apply space start");
        return CloudDiskNetDataHelper.applySpace(mEntity, mIsExist, 1);
    }

    @Override
    protected void onPostExecute(ApplySpaceResp applySpaceResp) {
        super.onPostExecute(applySpaceResp);
        // Any exception, including a null data bean on a successful reply, falls to the catch and
        // is handled like a failed request.
        try {
            mUpListener = CloudTransferManager.getInstance().getUplistener();
            if (applySpaceResp == null) {
                LogUtil2.debug(TAG, "applySpaceResp is null ");
                onRefreshDataApply(4, 5);
                return;
            }
            ApplySpaceResp.DataBean mDataBean = applySpaceResp.getData();
            if (applySpaceResp.isSuccessful()) {
                // A successful reply with applyResult false means the server refused the space.
                if (mDataBean.isApplyResult()) {
                    mEntity.setApplyId(mDataBean.getApplyId());
                    if (mIsExist) {
                        //文件已存在
                        LogUtil2.debug(TAG, "apply space success : file already exist, execute saveSrcTask");
                        new SaveSrcTask(mEntity.getFileId(), mEntity.getLocalPath(), mEntity.getMd5())
                                .executeOnExecutor(CloudDiskExecutorHelper.getInstance().getDiskIOExecutor(), "");
                    } else {
                        LogUtil2.debug(TAG, "apply space success : upload file " + mEntity.getTitle());
                        // When commonUpLoadFile returns false, beginUpload is called instead to
                        // keep the queue going.
                        if (!CloudTransferManager.getInstance().commonUpLoadFile(mEntity)) {
                            CloudTransferManager.getInstance().beginUpload();
                        }
                    }
                    if (mUpListener != null) {
                        mUpListener.onRefreshData(CloudTransferManager.REFRESH_APPLY, mEntity);
                    }
                } else {
                    LogUtil2.debug(TAG, "apply space failed : space not enough");
                    // The saved flag is false when the listener received SPACE_NOT_ENOUGH, and
                    // true when there was no listener to receive it.
                    if (mUpListener != null) {
                        mEntity.setTransferStatus(TransferStatusType.LOAD_FAIL);
                        mEntity.setFailReason(TransferWarn.CLOUD_SPACE_INSUFFICIENT);
                        mUpListener.onRefreshData(CloudTransferManager.SPACE_NOT_ENOUGH, mEntity);
                        CloudDiskPreUtil.setSpaceNotEnough(AppComponentImpl.getInstance().getContext(), false);
                    } else {
                        CloudDiskPreUtil.setSpaceNotEnough(AppComponentImpl.getInstance().getContext(), true);
                    }
                    CloudTransferManager.getInstance().beginUpload();
                }
            } else {
                LogUtil2.debug(TAG, "apply space failed : msg = " + applySpaceResp.getErrMsg());
                onRefreshDataApply(4, 5);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "apply space failed : exception msg = " + e.getMessage());
            onRefreshDataApply(4, 5);
        }
    }

    /**
     * Sets the given status and fail reason on the entity only when a listener exists, then always
     * calls beginUpload. Callers in this class pass 4 and 5.
     */
    private void onRefreshDataApply(int errorCode, int failReason) {
        if (mUpListener != null) {
            mEntity.setTransferStatus(errorCode);
            mEntity.setFailReason(failReason);
            mUpListener.onRefreshData(CloudTransferManager.REFRESH_OTHER_ERROR, mEntity);
        }
        CloudTransferManager.getInstance().beginUpload();
    }
}
