package com.coloros.cloud.web;

import android.view.View;

class GuardedClickListener implements View.OnClickListener {
    final NetStatusErrorView view;
    final View.OnClickListener listener;

    GuardedClickListener(NetStatusErrorView view1, View.OnClickListener onClickListener) {
        this.view = view1;
        this.listener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !view.isNotFinished()) {
            listener.onClick(v);
        }
    }
}
