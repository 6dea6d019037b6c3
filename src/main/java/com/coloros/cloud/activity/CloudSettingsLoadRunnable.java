/*
 * Reads the web quick-app DNS value, then posts a summary-update runnable carrying it to the
 * activity's handler, so the update runs on that handler's thread.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.api.CloudDataModel;

class CloudSettingsLoadRunnable implements Runnable {
    final CloudSettingsActivity activity;

    CloudSettingsLoadRunnable(CloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String dns = CloudDataModel.getWebQuickAppDns();
        activity.handler.post(new PreferenceSummaryUpdateRunnable(this, dns));
    }
}
