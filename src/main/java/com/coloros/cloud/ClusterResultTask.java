/*
 * Runnable that marks the gallery response group state as result, then requests cluster results
 * for a time window, a limit and a group id.
 */
package com.coloros.cloud;

import com.oppo.ocloud.album.cluster.ClusterManager;
import com.oppo.ocloud.album.cluster.GalleryAttrsUtils;

class ClusterResultTask implements Runnable
{
    final Main main;
    final long startTime, endTime, limit;
    final String groupId;

    ClusterResultTask(Main main, long startTime, long endTime, long limit, String groupId)
    {
        this.main = main;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // Written before the request is made; ResetGroupStateTask later sets a value of result
        // back to invalid.
        GalleryAttrsUtils.putAttr(main.getContentResolver(),
                "response_group_state", "result");
        ClusterManager.getInstance().reqClusterResult(main, startTime, endTime, limit, groupId);
    }
}
