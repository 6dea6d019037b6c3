/*
 * Fetches the white-domain set, then continues on the main thread. A non-empty set goes to
 * LoadWhiteUrlRunnable to check and load the url. An empty set goes to WhiteUrlFailRunnable, which
 * shows the failure view.
 */
package com.coloros.cloud.web;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.api.WhiteDomainUrlHelper;
import com.coloros.cloud.util.ThreadUtils;

import java.util.Set;

class WhiteUrlCheckRunnable implements Runnable {
    final BaseWebFragment fragment;
    final String url;
    final int index;

    WhiteUrlCheckRunnable(BaseWebFragment fragment, String url, int index) {
        this.fragment = fragment;
        this.url = url;
        this.index = index;
    }

    @Override
    public void run() {
        // The request runs on whatever thread runs this task; results always come back through
        // runOnMainThread.
        Set set = WhiteDomainUrlHelper.getInstance().requestWhiteDomains();
        if (!CloudUtils.isEmpty(set))
            ThreadUtils.runOnMainThread(new LoadWhiteUrlRunnable(this, set));
        else
            ThreadUtils.runOnMainThread(new WhiteUrlFailRunnable(this, set));
    }
}
