package com.coloros.cloud.agent.gallery;

import android.os.IBinder;
import android.os.IInterface;

/**
 * When the gallery service's binder dies, removes the agent's death link from that binder and
 * clears the agent's service handle, so later calls find it null.
 */
class GallerySyncDeathRecipient implements IBinder.DeathRecipient {
    final GallerySyncAgent agent;

    GallerySyncDeathRecipient(GallerySyncAgent mAgent) {
        agent = mAgent;
    }

    @Override
    public void binderDied() {
        IInterface syncOperate = agent.mSyncOperate;
        if (syncOperate == null) {
            return;
        }
        syncOperate.asBinder().unlinkToDeath(agent.mDeathRecipient, 0);
        agent.mSyncOperate = null;
    }
}
