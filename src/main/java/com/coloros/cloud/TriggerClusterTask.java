/*
 * Runnable that marks the gallery request group state as ready, then asks the cluster manager to
 * trigger clustering; ResetGroupStateTask can set that state back to invalid.
 */
package com.coloros.cloud;

import com.oppo.ocloud.album.cluster.ClusterManager;
import com.oppo.ocloud.album.cluster.GalleryAttrsUtils;

class TriggerClusterTask implements Runnable
{
    final Main main;

    TriggerClusterTask(Main main)
    {
        this.main = main;
    }

    @Override
    public void run() {
        GalleryAttrsUtils.putAttr(main.getContentResolver(), "request_group_state", "ready");
        ClusterManager.getInstance().reqTriggerCluster(main);
    }
}
