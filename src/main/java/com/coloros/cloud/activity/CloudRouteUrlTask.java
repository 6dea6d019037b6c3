/*
 * Fetches the getKnowCloudUrl URL on the running thread, then hands it to CloudRouteFinishTask on
 * the main thread.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.util.ThreadUtils;

class CloudRouteUrlTask implements Runnable {
    final CloudRouteActivity activity;

    CloudRouteUrlTask(CloudRouteActivity cloudRouteActivity) {
        this.activity = cloudRouteActivity;
    }

    public void run() {
        ThreadUtils.runOnMainThread(new CloudRouteFinishTask(this, CloudDataModel.getKnowCloudUrl()));
    }
}
