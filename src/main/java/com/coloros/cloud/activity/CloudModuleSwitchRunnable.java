/*
 * Runnable that calls getSwitchState on the cloud config singleton and passes the guide activity
 * to it.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.cloudconfig.CloudConfig;

class CloudModuleSwitchRunnable implements Runnable {
    final CloudModuleSwitchGuideActivity activity;

    CloudModuleSwitchRunnable(CloudModuleSwitchGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudConfig.getInstance().getSwitchState(activity);
    }
}
