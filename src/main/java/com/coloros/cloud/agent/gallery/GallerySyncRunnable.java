/*
 * Runs the agent's clearSyncInfo with the force flag fixed at construction.
 */
package com.coloros.cloud.agent.gallery;

class GallerySyncRunnable implements Runnable {
    final GallerySyncAgent agent;
    final boolean force;

    GallerySyncRunnable(GallerySyncAgent mAgent, boolean isForce) {
        agent = mAgent;
        force = isForce;
    }

    public void run() {
        agent.clearSyncInfo(force);
    }
}
