/*
 * Clears an EncryptionInstance's service reference when the service's process dies.
 */
package com.coloros.encryption;

import android.os.IBinder;

class ServiceDeathRecipient implements IBinder.DeathRecipient {

    final EncryptionInstance owner;

    ServiceDeathRecipient(EncryptionInstance owner) {
        this.owner = owner;
    }

    @Override
    public void binderDied() {
        // A service that is already null, as after onServiceDisconnected, leaves nothing to
        // unlink.
        if (this.owner.service == null) {
            return;
        }

        this.owner.service.asBinder().unlinkToDeath(this.owner.deathRecipient, 0);
        this.owner.service = null;
    }
}
