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
        // arg1 carries the start id. stopSelfResult stops the service only if it is the latest
        // start id.
        final int startId = msg.arg1;
        boolean processed;
        // Pumping and the stop decision run under the tasks lock, so queue changes and stopping do
        // not interleave.
        synchronized (service.tasks) {
            // 未在清空数据且相册同步开关打开时，送入队列中的下一个文件
            if (!CloudSyncManager.getInstance().isClearing() && RuntimeEnvironment.isGallerySyncOpen()) {
                processed = service.pumpFile();
            } else {
                if (service.isCloudSYncRunning() && service.stopSelfResult(startId)) {
                    service.sendServiceEndEvent();
                }
                processed = false;
            }
        }

        int pricessId = msg.what;

        // If sync is not running, control still goes on to performSyncFileService even when
        // nothing was processed.
        if (!processed && service.isCloudSYncRunning()) {
            // 没有要处理的文件
            if (service.isCloudSYncRunning() && service.stopSelfResult(startId)) {
                LogUtil2.debug("SyncFileService", "Nothing left; stopped");
                service.sendServiceEndEvent();
            }
        } else {
            // 继续
            service.performSyncFileService();
        }
        return true;
    }
}
