/*
 * One-shot global-layout listener that sets the layout's top padding to the app bar's measured
 * height, so the content starts below the bar.
 */
package com.coloros.cloud.activity;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class BaseLayoutPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FrameLayout layout;

    final BaseSupportPreferenceActivity activity;

    BaseLayoutPaddingListener(BaseSupportPreferenceActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so it runs once, on the first layout pass, when the
        // bar's measured height is known.
        activity.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int appBarLayoutHeight = activity.appBarLayout.getMeasuredHeight();
        layout.setPadding(0, appBarLayoutHeight, 0, 0);
    }
}
