/*
 * Links a BaseRemoteAgentProxy to the remote service's binder. On connect it wraps the binder in a
 * Messenger, stores it, sets connected under waitLock and wakes every thread waiting there; on
 * disconnect it clears both fields and wakes threads waiting on returnBundle.
 */
package com.coloros.cloud.ocr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.coloros.cloud.util.LogUtil2;

class RemoteServiceConnection implements ServiceConnection {

    final BaseRemoteAgentProxy proxy;

    RemoteServiceConnection(BaseRemoteAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtil2.info("OCR.BaseRemoteAgentProxy", "onServiceConnected, " + name);
        // Stored before the notify so a woken thread finds the Messenger already set.
        this.proxy.remoteService = new Messenger(service);
        synchronized (this.proxy.waitLock) {
            this.proxy.connected = true;
            this.proxy.waitLock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil2.info("OCR.BaseRemoteAgentProxy", "onServiceDisconnected" + name);
        this.proxy.connected = false;
        this.proxy.remoteService = null;
        synchronized (this.proxy.returnBundle) {
            this.proxy.returnBundle.notifyAll();
        }
    }
}
