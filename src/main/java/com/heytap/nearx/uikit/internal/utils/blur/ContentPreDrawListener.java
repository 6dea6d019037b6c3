package com.heytap.nearx.uikit.internal.utils.blur;

import android.view.ViewTreeObserver;

/**
 * Redraws the blur host before a frame in which the blurred content changed.
 */
class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final BlurringView blurringView;

    ContentPreDrawListener(BlurringView blurringView) {
        this.blurringView = blurringView;
    }

    @Override
    public boolean onPreDraw() {
        if (blurringView.hostView != null && blurringView.contentView != null
                && blurringView.contentView.isDirty() && blurringView.hostView.isShown()) {
            blurringView.hostView.invalidate();
        }
        return true;
    }
}
