/*
 * Base for sync modules whose work runs in another process. Each sync first checks permissions,
 * login and network. If no remote handle is held, it binds the module's service and waits up to
 * ten seconds for the connection callback, then calls the remote agent and copies its error codes
 * into the SyncResult. The handle is shared with SyncServiceConnection, which sets it and notifies
 * syncLock, and with the death recipient, which clears it. build must run first, because the sync,
 * lifecycle and auto-sync request methods all read cloudContext.
 */
package com.coloros.cloud.agent.remote;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.ISyncRemoteAgent;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.AgentBuilder;
import com.coloros.cloud.agent.SyncAgent;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.RuntimePermissionAlert;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class RemoteSyncAgent extends Service implements SyncAgent, AgentBuilder, AccountListener {
    protected AppComponent cloudContext;

    /**
     * Written from the connection and death callbacks; null means a bind is needed before the next
     * remote call.
     */
    ISyncRemoteAgent remoteAgent;

    /**
     * Guards the bind, wait and remote call in onPerformSync, and SyncServiceConnection notifies
     * it when the handle arrives.
     */
    Object syncLock = new Object();

    private ServiceConnection serviceConnection = new SyncServiceConnection(this);

    IBinder.DeathRecipient deathRecipient = new RemoteAgentDeathRecipient(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service directly.
        return null;
    }

    @Override
    public SyncAgent build(AppComponent context) {
        // Stores the context that the sync and account methods later cast to AppComponentImpl,
        // then returns this same agent.
        cloudContext = context;
        return this;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }

    @Override
    public void onPerformSync(Bundle extras, SyncResult syncResult, ConcurrentLinkedQueue<SyncCallback> callbacks) {
        // The checks run in the order permission, login, network; the first failure sets its code
        // (local 21, local 12 or network 6) and returns before any bind.
        if (!RuntimePermissionAlert.hasAllPermissions(((AppComponentImpl) cloudContext).getContext())) {
            LogUtil2.warning("RemoteSyncAgent", "onPerformSync, checkSelfPermissions denied.");
            syncResult.localException = 21;
            return;
        }
        final boolean isAccountLogin = AccountUtils.isLogin(((AppComponentImpl) cloudContext).getContext());
        if (!isAccountLogin) {
            LogUtil2.warning("RemoteSyncAgent", "onPerformSync, do nothing because account is logout");
            syncResult.localException = 12;
            return;
        }

        final boolean hasConnectedNetwork =
                com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(((AppComponentImpl) cloudContext).getContext());
        if (!hasConnectedNetwork) {
            LogUtil2.warning("RemoteSyncAgent", "onPerformSyn, network not connected");
            syncResult.networkException = 6;
            return;
        }

        LogUtil2.debug("RemoteSyncAgent", "onPerformSync mRemoteAgent = " + remoteAgent);
        synchronized (syncLock) {
            if (remoteAgent == null) {
                try {
                    // A subclass may return null, in which case nothing is bound, the wait times
                    // out and the result becomes local error 14.
                    Intent intent = createSyncIntent();
                    if (intent != null) {
                        ((AppComponentImpl) cloudContext).getContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    }
                    // Wait for the service connection to deliver the remote agent.
                    syncLock.wait(10000);
                } catch (Exception ex) {
                    LogUtil2.error("RemoteSyncAgent", "onPerformSync Exception = " + ex.getMessage());
                }
            }

            // Still null after a timeout or failed bind: reported as local error 14.
            if (remoteAgent != null) {
                try {
                    LogUtil2.debug("RemoteSyncAgent", "onPerformSync mRemoteAgent.onPerformSync() start.");
                    // A blocking binder call made while holding syncLock; the bundle's three int
                    // codes overwrite the result, and a missing key reads as 0.
                    Bundle resultInfo = remoteAgent.onPerformSync(extras);
                    if (resultInfo != null) {
                        syncResult.localException = resultInfo.getInt("local_exception");
                        syncResult.networkException = resultInfo.getInt("network_exception");
                        syncResult.serverRspException = resultInfo.getInt("server_rsp_exception");
                    } else {
                        // A null bundle from the remote side gets the same code as a failed bind.
                        syncResult.localException = 14;
                    }
                    LogUtil2.debug("RemoteSyncAgent", "onPerformSync mRemoteAgent.onPerformSync() end. result = " + syncResult.toString());
                } catch (RemoteException ex) {
                    // Printed and reported as local error 14.
                    ex.printStackTrace();
                    syncResult.localException = 14;
                }
            } else {
                syncResult.localException = 14;
            }
        }
    }

    @Override
    public void onCreateAgent() {
        LogUtil2.debug("RemoteSyncAgent", "onCreateAgent");
        ((AppComponentImpl) cloudContext).getAccountHelper().addListener((AccountListener) this);
    }

    @Override
    public void onDestroyAgent() {
        LogUtil2.debug("RemoteSyncAgent", "onDestroyAgent");
        ((AppComponentImpl) cloudContext).getAccountHelper().removeListener(this);
        // unbindService throws IllegalArgumentException when this connection was never bound, for
        // example if no sync ran, so that case is only logged.
        try {
            ((AppComponentImpl) cloudContext).getContext().unbindService(serviceConnection);
        } catch (IllegalArgumentException ex) {
            LogUtil2.debug("RemoteSyncAgent", "onDestroyAgent, service not bound");
        }
    }

    public void requestAutoSync(int syncRequest) {
        // Any syncRequest other than 0 is logged as recovery; the value and the flag 65536 go to
        // the sync manager unchanged.
        LogUtil2.debug("RemoteSyncAgent", "sendAutoSyncRequest: [" + getModuleName() + "] -- SyncRequest: [" + (syncRequest == 0 ? "backup" : "recovery") + "]");
        ((AppComponentImpl) cloudContext).getSyncManager().requestSync(getModuleName(), syncRequest, 65536);
    }

    @Override
    public void onAutoSyncEnabled(boolean enable) {
    }


    @Override
    public void processPushMessage(CloudMessage msg) {

    }

    protected abstract Intent createSyncIntent();
}
