/*
 * Calls CloudDataModel.getKnowCloudUrl and discards the result; the activity argument is not kept.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.api.CloudDataModel;

class CloudRouteSyncTask implements Runnable {
    CloudRouteSyncTask(CloudRouteActivity cloudRouteActivity) {
    }

    public void run() {
        CloudDataModel.getKnowCloudUrl();
    }
}
