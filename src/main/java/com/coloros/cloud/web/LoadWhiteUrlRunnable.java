/*
 * Main-thread step that runs after a non-empty white-domain set is fetched. It passes the original
 * task's url and index, plus the domains, to checkWhiteListAndLoad.
 */
package com.coloros.cloud.web;

import java.util.Set;

class LoadWhiteUrlRunnable implements Runnable {

    final WhiteUrlCheckRunnable task;
    final Set whiteDomains;

    LoadWhiteUrlRunnable(WhiteUrlCheckRunnable task, Set whiteDomains) {
        this.task = task;
        this.whiteDomains = whiteDomains;
    }

    @Override
    public void run() {
        task.fragment.checkWhiteListAndLoad(task.url, task.index, whiteDomains);
    }
}
