/*
 * Background job that looks up the agent registered under "album", casts it to GallerySyncAgent
 * and, when one exists, clears its sync info with the flag false.
 */
package com.coloros.cloud.agent;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.gallery.GallerySyncAgent;

class AlbumRefreshTask implements Runnable {
    AlbumRefreshTask(SyncAgentManager syncAgentManager) {
    }

    public void run() {
        GallerySyncAgent gallerySyncAgent = (GallerySyncAgent) AppComponentImpl.getInstance()
                .getAgentManager().getAgent("album");
        if (gallerySyncAgent != null) {
            gallerySyncAgent.clearSyncInfo(false);
        }
    }
}
