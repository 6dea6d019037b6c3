package com.coloros.cloud.activity;

import android.view.ViewTreeObserver;

/**
 * One-shot listener: once the image list has been laid out, the adapter learns that its layout is
 * complete and redraws (the footer's tip then keeps its space but hides).
 */
class AlbumDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AlbumDetailActivity activity;

    AlbumDetailLayoutListener(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        AlbumDetailActivity.AlbumAdapter.setLayoutCompleted(activity.adapter, true);
    }
}
