/*
 * Finishable check for device recovery. It asks the activity's sync helper for the progress of the
 * activity's modules and decides completion from that map.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.scheduler.Finishable;

import java.util.Iterator;
import java.util.Map;

class RecoveryFinishedChecker implements Finishable {
    final DeviceRecoveryProcessActivity activity;

    RecoveryFinishedChecker(DeviceRecoveryProcessActivity deviceRecoveryProcessActivity) {
        activity = deviceRecoveryProcessActivity;
    }

    // Finished when every module reports 100 and their number matches the expected count
    @Override
    public boolean isFinished() {
        Iterator<Map.Entry<String, Integer>> it = activity.syncHelper.collectMatchingProcesses(activity.getModuleNames(), activity.getModuleCount()).entrySet().iterator();
        int completedCount = 0;
        boolean allComplete = true;
        while (it.hasNext()) {
            if (100 == it.next().getValue().intValue()) {
                completedCount++;
            } else {
                allComplete = false;
            }
        }
        // For example, three entries at 100 with getDataCount 3 give true. An entry at 99, or
        // getDataCount 4, gives false. An empty map gives true only when getDataCount is 0.
        return allComplete && activity.getDataCount() == completedCount;
    }
}
