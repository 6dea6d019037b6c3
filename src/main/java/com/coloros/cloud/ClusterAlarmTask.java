/*
 * Runnable that registers push when an account is logged in, then sets or clears the gallery
 * cluster alarm depending on the gallery sync switch.
 */
package com.coloros.cloud;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.ocloud.album.cluster.ClusterManager;

class ClusterAlarmTask implements Runnable
{
    final Main main;

    ClusterAlarmTask(Main main)
    {
        this.main = main;
    }

    @Override
    public void run() {
        // Push registration depends only on login state and runs before the cluster step, whatever
        // the switch says.
        if (AccountUtils.isLogin(((AppComponentImpl) main.component).getContext()))
        {
            OPushManager.getInstance().register();
        }
        boolean gallerySwitch = RuntimeEnvironment.isGallerySyncOpen();
        if (gallerySwitch)
        {
            LogUtil2.d("Main", "Cluster. setClusterAlarm.");
            ClusterManager.getInstance().setClusterAlarm(main.getBaseContext());
        }
        else
        {
            // With the switch off, both the alarm and its cache are cleared.
            LogUtil2.d("Main", "Cluster. clearCusterAlarm.");
            ClusterManager.getInstance().clearCusterAlarmAndCache(main.getBaseContext());
        }
    }
}
