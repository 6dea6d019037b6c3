/*
 * Sends one network request for a list of files, either deleting them permanently or restoring
 * them depending on isDelete, and turns the reply into a single callback. Nothing is reported when
 * the reply is null or no callback was given.
 */
package com.nearme.clouddisk.manager.task;

import com.nearme.clouddisk.data.bean.response.BaseResp;
import com.coloros.cloud.R;
import text.LogHelper;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.contract.callback.IRestoreCallBack;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.response.RecoveryAndDeleteDirResp;
import com.nearme.clouddisk.manager.request.CloudDiskRestoreNetDataHelper;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.List;

/**
 * 恢复&删除文件数据的异步加载类
 */
public class RecoveryAndDeleteTask implements Runnable {
    private static final String TAG = RecoveryAndDeleteTask.class.getSimpleName();
    private List<CloudFileEntity> entityList;
    private boolean isDelete = false;
    private final IRestoreCallBack callBack;

    public RecoveryAndDeleteTask(IRestoreCallBack callBack, List<CloudFileEntity> listEntity, boolean isDelete) {
        this.entityList = listEntity;
        this.isDelete = isDelete;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        RecoveryAndDeleteDirResp resp;
        if (isDelete) {
            resp = CloudDiskRestoreNetDataHelper.deleteForever(entityList);
        } else {
            resp = CloudDiskRestoreNetDataHelper.recoveryFiles(entityList);
        }
        if (resp != null && null != callBack) {
            // 判断请求是否成功
            if (resp.isRealSuccess()) {
                // On success the callback receives the removed list from the response data.
                callBack.onSuccess(resp.getData().removed);
            } else {
                LogUtil2.warning(TAG, LogHelper.builder("recovery failed : error msg = ").append(resp.getErrMsg()).toString());
                // When space runs out, the server's own message is passed on; other failures use a
                // local string. For deletion that string depends on whether a network is
                // connected, and for recovery it is always the generic recovery-failed text.
                if (resp.getCode() == BaseResp.CODE_SPACE_NOT_ENOUGH) {
                    callBack.onFailed(resp.getErrMsg());
                } else {
                    if (isDelete) {
                        if (com.android.ex.chips.util.CloudUtils.isNetworkConnected(AppComponentImpl.getInstance().getContext())) {
                            callBack.onFailed(ResourceUtil.getString(R.string.cd_server_error));
                        } else {
                            callBack.onFailed(ResourceUtil.getString(R.string.cd_no_network));
                        }
                    } else {
                        callBack.onFailed(ResourceUtil.getString(R.string.cd_recovery_failed));
                    }
                }
            }
        }
    }
}
