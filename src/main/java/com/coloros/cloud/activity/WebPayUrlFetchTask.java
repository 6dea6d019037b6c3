/*
 * Reads the web pay URL from DefaultURLFactory on whichever thread runs it, then posts
 * WebPayUrlRunnable with that URL to the main thread.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;

class WebPayUrlFetchTask implements Runnable {
    final CloudRouteActivity activity;
    /**
     * Entry tag that is passed on to the web page or to the storage settings jump.
     */
    final String from;

    WebPayUrlFetchTask(CloudRouteActivity cloudRouteActivity, String str) {
        this.activity = cloudRouteActivity;
        this.from = str;
    }

    public void run() {
        ThreadUtils.runOnMainThread(new WebPayUrlRunnable(this, DefaultURLFactory.getInstance().getWebPayUrl()));
    }
}
