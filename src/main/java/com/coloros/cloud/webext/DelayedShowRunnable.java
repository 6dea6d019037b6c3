/*
 * Posted 50 ms after a load finishes. If the fragment is still attached with an activity, it hides
 * the loading and error views and fades in loadingView.
 */
package com.coloros.cloud.webext;

class DelayedShowRunnable implements Runnable {

    final WebExtLoadingHelper helper;

    DelayedShowRunnable(WebExtLoadingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (this.helper.fragment.isAdded()) {
            if (this.helper.fragment.getCommonActivity() == null) {
                return;
            }
            this.helper.hideLoading(false);
            this.helper.errorView.hide();
            this.helper.fadeIn(this.helper.loadingView);
        }
    }
}
