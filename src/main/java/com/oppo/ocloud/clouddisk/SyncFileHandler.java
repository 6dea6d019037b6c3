/*
 * Drives SyncFileService from Handler messages. While the service has pending work or unfinished
 * tasks, each message runs the next step. Once both are done, it asks the service to stop for the
 * start id in arg1 and sends the end event if that stop succeeds.
 */
package com.oppo.ocloud.clouddisk;

import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.util.LogUtil2;

class SyncFileHandler implements Handler.Callback {
    SyncFileHandler(SyncFileService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean noPending;
        int serviceId = msg.arg1;
        synchronized (service.lock) {
            // Only hasPending is read under the service lock; isAllTaskDone is called outside it.
            noPending = !service.hasPending();
        }
        if (noPending && service.isAllTaskDone()) {
            // <noop>
        } else {
            service.handleNext();
            return true;
        }
        if (service.isAllTaskDone()
                && service.stopSelfResult(serviceId)) {
            LogUtil2.debug("SyncFileService", "Nothing left; stopped");
            service.sendServiceEndEvent();
        }
        return true;
    }

    final SyncFileService service;
}
