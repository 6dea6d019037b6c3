/*
 * When the remote sync process dies, this unlinks the recipient from the dead binder and clears
 * the agent's remote handle, so the next sync binds again.
 */
package com.coloros.cloud.agent.remote;

import android.os.IBinder;

class RemoteAgentDeathRecipient implements IBinder.DeathRecipient {
    final RemoteSyncAgent agent;

    RemoteAgentDeathRecipient(RemoteSyncAgent agent) {
        this.agent = agent;
    }

    @Override
    public void binderDied() {
        if (agent.remoteAgent == null) {
            return;
        }
        android.os.IBinder remoteBinder = agent.remoteAgent.asBinder();
        remoteBinder.unlinkToDeath(agent.deathRecipient, 0);
        agent.remoteAgent = null;
    }
}
