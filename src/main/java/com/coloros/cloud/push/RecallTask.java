/*
 * Background task that logs a cloud recall and passes the owning PushDispatchTask's service and
 * raw message to CloudRecallManager.handlePush.
 */
package com.coloros.cloud.push;

import com.coloros.cloud.utils.recall.CloudRecallManager;
import com.coloros.cloud.util.LogUtil2;

class RecallTask implements Runnable {
    final PushDispatchTask task;

    RecallTask(PushDispatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LogUtil2.warning(CloudPushService.getTag(), "receive cloud recall");
        CloudRecallManager.getInstance().handlePush(task.service, task.message);
    }
}
