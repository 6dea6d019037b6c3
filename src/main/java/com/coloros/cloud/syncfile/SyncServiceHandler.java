/*
 * Message callback that steps SyncFileService's queue. Under the tasks lock it calls updateLocked
 * when no clear is running and gallery sync is on; otherwise it tries to stop the service.
 * msg.arg1 carries the start id for stopSelfResult. Unless nothing was processed and every task is
 * done, enqueueFinalUpdate schedules the next step.
 */
package com.coloros.cloud.syncfile;

import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.LogUtil2;

/**
 * SyncFileService 的消息处理
 */
class SyncServiceHandler implements Handler.Callback {
    final SyncFileService service;
    SyncServiceHandler(SyncFileService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int startId = msg.arg1;
        boolean processed;
        synchronized (service.tasks) {
            // 未在清空数据且相册同步开关打开时，送入队列中的下一个文件
            if (!CloudSyncManager.getInstance().isClearing() && RuntimeEnvironment.isGallerySyncOpen()) {
                processed = service.updateLocked();
            } else {
                // stopSelfResult returns false if a newer start id has arrived, and the service
                // then keeps running.
                if (service.isAllTaskDone() && service.stopSelfResult(startId)) {
                    service.quitService();
                }
                processed = false;
            }
        }

        int pricessId = msg.what;

        // While tasks are still running, control goes on to enqueueFinalUpdate even when
        // nothing was processed.
        if (!processed && service.isAllTaskDone()) {
            // 没有要处理的文件
            synchronized (service.tasks) {
                // Rechecked under the lock, since tasks may change after the unlocked check.
                if (service.isAllTaskDone() && service.stopSelfResult(startId)) {
                    LogUtil2.debug("SyncFileService", "Nothing left; stopped");
                    service.quitService();
                }
            }
        } else {
            // 继续
            service.enqueueFinalUpdate();
        }
        return true;
    }
}
