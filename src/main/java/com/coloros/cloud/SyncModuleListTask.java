/*
 * Computes weights for the given modules, records the modules and weights as manual backup info,
 * then creates the manual backup request for backupId, in that order.
 */
package com.coloros.cloud;

import java.util.ArrayList;

class SyncModuleListTask implements Runnable {
    final SyncStateInfoManager owner;
    final String[] modules;
    final int backupId;

    SyncModuleListTask(SyncStateInfoManager owner, String[] modules, int backupId) {
        this.owner = owner;
        this.modules = modules;
        this.backupId = backupId;
    }

    @Override
    public void run() {
        final ArrayList<Integer> list = owner.buildModuleWeights(modules);
        owner.initManualBackupInfo(modules, list);
        owner.createManualBackupRequest(backupId);
    }
}
