/*
 * Binding callback for the gallery sync service. On connect it stores the service interface on the
 * agent, links the agent's death recipient, and wakes a thread waiting on the agent's lock. On
 * disconnect it only clears the handle.
 */
package com.coloros.cloud.agent.gallery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import text.LogHelper;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.gallery3d.sync.ISyncGallery3d;

class GallerySyncServiceConnection implements ServiceConnection {
    final GallerySyncAgent agent;

    GallerySyncServiceConnection(GallerySyncAgent mAgent) {
        agent = mAgent;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        LogHelper.d("onServiceConnected, Gallery name=", className, "GallerySyncAgent");
        agent.mSyncOperate = ISyncGallery3d.Stub.asInterface(service);
        try {
            agent.mSyncOperate.asBinder().linkToDeath(agent.mDeathRecipient, 0);
        } catch (RemoteException e) {
            LogUtil2.error("GallerySyncAgent", "onServiceConnected, Gallery e=" + e);
            e.printStackTrace();
        }
        // The notify runs even when linking failed, and wakes only one thread waiting on mLock.
        synchronized (agent.mLock) {
            agent.mLock.notify();
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        agent.mSyncOperate = null;
    }
}
