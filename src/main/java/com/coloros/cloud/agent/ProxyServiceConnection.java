/*
 * Connection callbacks that keep a SyncAgentProxy's service messenger and connection flag current,
 * and wake threads blocked on its locks.
 */
package com.coloros.cloud.agent;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import text.LogHelper;

class ProxyServiceConnection implements ServiceConnection {
    final SyncAgentProxy proxy;

    ProxyServiceConnection(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogHelper.d("onServiceConnected, ", name, "SyncAgentProxy");
        // The messenger is stored before the flag is set under the lock, so a thread woken by
        // notifyAll finds it in place.
        proxy.mAgentService = new Messenger(service);
        synchronized (proxy.mServiceConnectLock) {
            proxy.mIsServiceConnected = true;
            proxy.mServiceConnectLock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogHelper.d("onServiceDisconnected", name, "SyncAgentProxy");
        proxy.mIsServiceConnected = false;
        proxy.mAgentService = null;
        // Threads waiting on either reply lock are woken so they can re-check the connection after
        // it is lost.
        synchronized (proxy.mWaitForReturnLock) {
            proxy.mWaitForReturnLock.notifyAll();
        }
        synchronized (proxy.mWaitForNotSyncReturnLock) {
            proxy.mWaitForNotSyncReturnLock.notifyAll();
        }
    }
}
