package com.coloros.cloud;

/**
 * Records the modules to recover, then creates the next manual recovery request for requestId,
 * in that order.
 */
class SyncModulesTask implements Runnable {
    final SyncStateInfoManager owner;
    final String[] modules;
    final int requestId;

    SyncModulesTask(SyncStateInfoManager owner, String[] modules, int requestId) {
        this.owner = owner;
        this.modules = modules;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        owner.initRecoveryInfo(modules);
        owner.createNextManualRecoveryRequest(requestId);
    }
}
