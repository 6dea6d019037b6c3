/*
 * Replays a click on the error view's stored listener, but only when a listener is set and the
 * view is both clickable and visible.
 */
package com.coloros.cloud.web;

import android.view.View;

class ErrorRetryRunnable implements Runnable {
    final NetStatusErrorView view;

    ErrorRetryRunnable(NetStatusErrorView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (null != view.clickListener && view.isClickable() && view.getVisibility() == View.VISIBLE) {
            view.clickListener.onClick(view);
        }
    }
}
