/*
 * Decides on the main thread where the route activity goes: the web pay page when a URL is
 * present, storage settings otherwise. It then finishes the activity on every path.
 */
package com.coloros.cloud.activity;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class WebPayUrlRunnable implements Runnable {
    final WebPayUrlFetchTask parent;
    final String webPayUrl;

    WebPayUrlRunnable(WebPayUrlFetchTask webPayUrlFetchTask, String str) {
        this.parent = webPayUrlFetchTask;
        this.webPayUrl = str;
    }

    public void run() {
        // The developer flag wins over any URL: when it is set, storage settings open even if
        // webPayUrl is non-empty.
        if (!DeveloperRuntime.sDeveloperForceToStorageNew) {
            // TextUtils.isEmpty treats null and "" alike, so a failed lookup also leads to storage
            // settings.
            if (!TextUtils.isEmpty(this.webPayUrl)) {
                LogUtil2.error("CloudRouteActivity", "getWebPayUrl is not empty from=" + this.parent.from);
                CloudUtils.openWebPageWithTitle((Context) this.parent.activity, this.webPayUrl, "", this.parent.from);
            } else {
                LogUtil2.error("CloudRouteActivity", "getWebPayUrl is empty.from=" + this.parent.from);
                this.parent.activity.jumpStorageSettingActivity(this.parent.from);
            }
        } else {
            LogUtil2.error("CloudRouteActivity", "getWebPayUrl is empty.DeveloperRuntime.sDeveloperForceToStorageNew = true ,from=" + this.parent.from);
            this.parent.activity.jumpStorageSettingActivity(this.parent.from);
        }
        // Runs after either branch, so the route activity closes once it has launched its target.
        this.parent.activity.finish();
    }
}
