/*
 * Routes the get and set module-switch-state broadcasts to CloudSdkManager and hands over the
 * whole intent; any other action is ignored.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.LogUtil2;

public class ColorCloudInfoReceiver extends BroadcastReceiver {
    private static final String TAG = "ColorCloudInfoReceiver";

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        LogUtil2.debug(TAG, "onReceive.");
        // A null intent is dropped before its action is read.
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        LogUtil2.debug(TAG, "onReceive action: " + action);

        if ("oppo.cloud.action.GET_MODULE_SWITCH_STATE".equals(action)) {
            CloudSdkManager.getInstance().getModuleSwitchState(intent);
        } else if ("oppo.cloud.action.SET_MODULE_SWITCH_STATE".equals(action)) {
            CloudSdkManager.getInstance().openOneModuleSyncSwitchFromIntent(intent);
        }
    }
}
