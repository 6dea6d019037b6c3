/*
 * Reads the default web pay URL and hands it to LoginThenRouteRunnable on the main thread, where
 * login is checked and the route activity opens the page and then finishes.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;

class WebPayRouteRunnable implements Runnable {
    final CloudRouteActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        String webPayUrl = DefaultURLFactory.getInstance().getWebPayUrl();
        ThreadUtils.runOnMainThread(new LoginThenRouteRunnable(this, webPayUrl));
    }

    WebPayRouteRunnable(CloudRouteActivity cloudRouteActivity) {
        this.activity = cloudRouteActivity;
    }
}
