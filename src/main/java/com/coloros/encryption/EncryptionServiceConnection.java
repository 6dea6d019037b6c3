/*
 * Connection callbacks for binding a service that exposes EncyptionInterface into an
 * EncryptionInstance. On connect, they wrap the binder, link the owner's death recipient and wake
 * the threads waiting on the owner's lock; on disconnect, they clear the owner's service field.
 */
package com.coloros.encryption;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import text.LogHelper;
import com.coloros.cloud.util.LogUtil2;

class EncryptionServiceConnection implements ServiceConnection {

    final EncryptionInstance owner;

    EncryptionServiceConnection(EncryptionInstance owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        LogHelper.d("onServiceConnected, name=", name, "EncryptionInstance");
        this.owner.service = com.coloros.encryption.EncyptionInterface.Stub.asInterface(binder);
        try {
            // linkToDeath throws RemoteException if the service process has already died; the
            // catch does not return, so waiting threads are still woken.
            this.owner.service.asBinder().linkToDeath(this.owner.deathRecipient, 0);
        } catch (RemoteException e) {
            LogUtil2.error("EncryptionInstance", "onServiceConnected, e=" + e);
            e.printStackTrace();
        }
        // Wakes every thread waiting on owner.lock. The service is assigned before this, so the
        // woken threads can use it.
        synchronized (this.owner.lock) {
            this.owner.lock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.owner.service = null;
    }
}
