/*
 * Watchdog thread that, every five seconds while the network is connected, reads the transferring
 * and network-blocked tasks from the database and restarts any whose percentage stays unchanged
 * too long. mTransPercentageMap keeps each task's last seen percentage by id, and
 * mTransStopCountMap counts its consecutive unchanged polls; both maps are used only from run. A
 * stuck task has its status written as "0" in the database, and then the CloudTransferManager
 * upload or download queue is started again. Both maps are cleared together when either grows past
 * MAX_SIZE entries.
 */
package com.nearme.clouddisk.manager.transfer;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferType;
import android.content.Context;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.android.ex.chips.util.CloudUtils;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.CloudDiskTransferManagerDbHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CloudTransferMonitorThread(监控线程, 监控任务传输状态)
 *
 */
public class CloudTransferMonitorThread extends Thread {
    private static final String TAG = "CloudTransferMonitorThread";
    private static final int RETRY_COUNT = 5;
    private static final int MAX_SIZE = 10000;
    Map<Integer, Integer> mTransStopCountMap = new HashMap<>();
    Map<Integer, String> mTransPercentageMap = new HashMap<>();

    /**
     * Resets the row's status through the db helper before restarting the queue, so the restarted
     * queue sees the task in that state. Any type other than upload is handled as a download.
     */
    private void reTransfer(CloudFileTransEntity mCloudFileEntity) {
        LogUtil2.debug(TAG, "reTransfer : " + mCloudFileEntity.getLocalPath());
        CloudDiskTransferManagerDbHelper.getInstance()
                .updateTranferStatusBy_ID(String.valueOf(0),
                        mCloudFileEntity.get_id(), null);
        // 重新开始任务
        if (mCloudFileEntity.getTransferType() == TransferType.TYPE_UPLOAD) {
            CloudTransferManager.getInstance().beginUpload();
        } else {
            CloudTransferManager.getInstance().beginDownload();
        }
    }

    @Override
    public void run() {
        // Loops without end; an InterruptedException during the sleep is only logged, so an
        // interrupt does not stop the thread.
        while (true) {
            Context context = AppComponentImpl.getInstance().getContext();
            if (CloudDiskUtil.checkNetworkConnected(context)) {
                // Percentage entries are removed only here, so this bounds growth from tasks that
                // have left the list.
                if (mTransPercentageMap.size() > MAX_SIZE || mTransStopCountMap.size() > MAX_SIZE) {
                    LogUtil2.debug(TAG, "max size reached, clear all maps");
                    mTransPercentageMap.clear();
                    mTransStopCountMap.clear();
                }

                // 获取进行中的任务
                List<CloudFileTransEntity> list =
                        CloudDiskTransferManagerDbHelper.getInstance()
                                .getAllTransferAndWaitNetworkBlockTasks();
                if (!CloudUtils.isEmpty(list)) {
                    // 对每个正在传输的任务判断进度是否卡住
                    for (CloudFileTransEntity mCloudFileEntity : list) {
                        String lastPercentage =
                                mTransPercentageMap.get(mCloudFileEntity.get_id());

                        if (lastPercentage != null
                                && lastPercentage.equals(mCloudFileEntity.getPercentage())) {
                            // 进度未更新
                            Integer count = mTransStopCountMap.get(mCloudFileEntity.get_id());
                            LogUtil2.verbose(TAG, "stop count = " + count);
                            // Trace: on the first sighting only the percentage is stored. Each
                            // unchanged poll then raises the count 1, 2, ... 6, and on the seventh
                            // unchanged poll 6 > RETRY_COUNT triggers the restart, about 35
                            // seconds at the 5-second period.
                            if (count != null && count > RETRY_COUNT) {
                                // 卡住次数超过5次, 重新开始该任务
                                mTransStopCountMap
                                        .remove(mCloudFileEntity.get_id());
                                reTransfer(mCloudFileEntity);
                            } else {
                                mTransStopCountMap.put(mCloudFileEntity.get_id(),
                                        count == null ? 1 : count
                                                + 1);
                            }
                        } else {
                            // 进度已更新, 清除卡住次数
                            if (lastPercentage != null) {
                                mTransStopCountMap
                                        .remove(mCloudFileEntity.get_id());
                            }
                        }
                        // Stored even after a restart, so the next poll compares against this
                        // value while the count starts again from null.
                        mTransPercentageMap.put(mCloudFileEntity.get_id(),
                                mCloudFileEntity.getPercentage());
                    }
                }
            }
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                LogUtil2.warning(TAG, "exception = " + e.getMessage());
            }
        }
    }
}
