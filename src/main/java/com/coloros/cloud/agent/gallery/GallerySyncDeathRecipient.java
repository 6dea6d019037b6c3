package com.coloros.cloud.agent.gallery;

import android.os.IBinder;

class GallerySyncDeathRecipient implements IBinder.DeathRecipient {
    final GallerySyncAgent agent;

    GallerySyncDeathRecipient(GallerySyncAgent mAgent) {
        agent = mAgent;
    }

    /**
     * Unlinks and clears the connection so later calls see it as gone. The null check covers an
     * earlier disconnect that already cleared it.
     */
    @Override
    public void binderDied() {
        if (agent.mSyncOperate == null) {
            return;
        }
        agent.mSyncOperate.asBinder().unlinkToDeath(agent.mDeathRecipient, 0);
        agent.mSyncOperate = null;
    }
}
