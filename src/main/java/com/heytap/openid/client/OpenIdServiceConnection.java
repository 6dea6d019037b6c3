/*
 * Links an OpenIdClient to its remote service. On connect it stores the IOpenIdService proxy in
 * the owner and wakes one thread waiting on owner.lock; on disconnect it clears the proxy.
 */
package com.heytap.openid.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.heytap.openid.IOpenIdService;

public class OpenIdServiceConnection implements ServiceConnection {
    public final OpenIdClient owner;

    public OpenIdServiceConnection(OpenIdClient owner){
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The proxy is assigned before notify so that the woken thread finds it already set.
        owner.service = IOpenIdService.Stub.asInterface(service);
        synchronized (owner.lock){
            owner.lock.notify();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.service = null;
    }
}
