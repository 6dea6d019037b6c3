/*
 * On the main thread, opens the URL fetched by CloudRouteUrlTask with an empty title, then
 * finishes the activity.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.CloudUtils;

class CloudRouteFinishTask implements Runnable {
    final CloudRouteUrlTask parent;
    final String webPayUrl;

    CloudRouteFinishTask(CloudRouteUrlTask cloudRouteUrlTask, String str) {
        this.parent = cloudRouteUrlTask;
        this.webPayUrl = str;
    }

    public void run() {
        CloudUtils.openWebPage(this.parent.activity, this.webPayUrl, "");
        this.parent.activity.finish();
    }
}
