/*
 * Background job handed out by the SyncAgentManager constructor; it just runs that manager's init.
 */
package com.coloros.cloud.agent;

class SyncManagerInitTask implements Runnable {
    final SyncAgentManager manager;

    SyncManagerInitTask(SyncAgentManager syncAgentManager) {
        manager = syncAgentManager;
    }

    public void run() {
        manager.init();
    }
}
