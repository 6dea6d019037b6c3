/*
 * On the activate-statistics broadcast, records the boot time while the first-receive flag is
 * still set, then turns on the gallery module's sync switch.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.LogUtil2;

public class CloudNormalReceiver extends BroadcastReceiver {
    private static final String TAG = "CloudNormalReceiver";

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        LogUtil2.debug(TAG, "onReceive.");
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        LogUtil2.debug(TAG, "onReceive action: " + action);

        if ("oppo.intent.action.ACTIVATE_STATISTICS".equals(action)) {
            // The flag is not cleared here, so each such broadcast rewrites the boot time until
            // ColorCloudReceiver clears the flag on a time change.
            if (CoverPrefUtils.isFirstReceive(ctx)) {
                LogUtil2.debug(TAG, "onReceive action: isFirstReceive");
                CoverPrefUtils.setBootTime(ctx);
            }
            // The gallery sync switch is turned on for every such broadcast, not just the first.
            CloudSdkManager.getInstance().openGalleryModuleSyncSwitch();
        }
    }
}
