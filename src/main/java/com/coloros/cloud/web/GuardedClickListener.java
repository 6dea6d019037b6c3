/*
 * Wraps the error view's click listener and forwards a click only when the view's finish tag is
 * TRUE, so taps are dropped while loading.
 */
package com.coloros.cloud.web;

import android.view.View;

class GuardedClickListener implements View.OnClickListener {
    final NetStatusErrorView view;
    final View.OnClickListener listener;

    GuardedClickListener(NetStatusErrorView view, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !view.isNotFinished()) {
            listener.onClick(v);
        }
    }
}
