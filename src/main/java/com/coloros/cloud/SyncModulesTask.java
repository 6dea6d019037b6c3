package com.coloros.cloud;

/**
 * Builds module weights for modules, then creates the next manual recovery request for requestId,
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
        SyncStateInfoManager.buildModuleWeights(owner, modules);
        owner.createNextManualRecoveryRequest(requestId);
    }
}
