/*
 * Receives the bind result for RemoteSyncAgent. On connect it wraps the binder as the remote
 * agent, links the agent's death recipient, then notifies syncLock to wake the waiting sync; on
 * disconnect it only clears the handle.
 */
package com.coloros.cloud.agent.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.cloud.ISyncRemoteAgent;
import com.coloros.cloud.util.LogUtil2;

class SyncServiceConnection implements ServiceConnection {
    final RemoteSyncAgent agent;

    SyncServiceConnection(RemoteSyncAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil2.debug("RemoteSyncAgent", "onServiceConnected " + name);
        agent.remoteAgent = ISyncRemoteAgent.Stub.asInterface(service);
        try {
            agent.remoteAgent.asBinder().linkToDeath(agent.deathRecipient, 0);
        } catch (RemoteException e) {
        }
        // The handle is set before notify, so the woken sync sees it once it gets the lock back.
        synchronized (agent.syncLock) {
            agent.syncLock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil2.debug("RemoteSyncAgent", "onServiceDisconnected " + name);
        agent.remoteAgent = null;
    }
}
