/*
 * Main-thread failure step for the white-domain check. It logs the error and the received domain
 * set, then hides loading and shows the fragment's failure view.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import com.coloros.cloud.util.LogUtil2;

import java.util.Set;

class WhiteUrlFailRunnable implements Runnable {
    final WhiteUrlCheckRunnable task;
    final Set whiteDomains;

    WhiteUrlFailRunnable(WhiteUrlCheckRunnable task, Set whiteDomains) {
        this.task = task;
        this.whiteDomains = whiteDomains;
    }

    @Override
    public void run() {
        LogUtil2.error("Web.BaseWebFragment", "requestWhiteUrlAndLoad() white check fail");
        LogHelper.logSet(new StringBuilder().append("requestWhiteUrlAndLoad() white list = "), whiteDomains, "Web.BaseWebFragment");
        task.fragment.hideLoading();
        task.fragment.showLoadFailView();
    }
}
