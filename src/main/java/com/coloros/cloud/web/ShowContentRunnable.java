/*
 * Reveals loaded web content. If the fragment is still added and has an activity, it hides loading
 * and the error view, then shows the web container.
 */
package com.coloros.cloud.web;

import android.view.View;

class ShowContentRunnable implements Runnable {
    final BaseWebFragment fragment;

    ShowContentRunnable(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            if (fragment.activity != null) {
                fragment.hideLoading();
                fragment.errorView.hide();
                fragment.webContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
