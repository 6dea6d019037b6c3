/*
 * On every global layout, recomputes the layout's maximum height from the hosting activity and
 * applies it, but only in portrait and only when the value passes the sanity checks below.
 */
package com.heytap.nearx.uikit.widget;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.heytap.nearx.uikit.utils.DisplayUtils;
import com.heytap.nearx.uikit.utils.NavigationBarUtils;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NearMaxHeightDraggableVerticalLinearLayout layout;

    LayoutHeightListener(final NearMaxHeightDraggableVerticalLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = DisplayUtils.getActivity(layout.getContext());
        int newMaxHeight = DisplayUtils.getMaxHeight(activity, null);
        // Usable height is the screen height minus the navigation bar when one is present, e.g.
        // 2400 - 120 = 2280.
        int screenHeight = DisplayUtils.getScreenHeight(layout.getContext()) - (NavigationBarUtils.hasNavigationBar(layout.getContext()) ? NavigationBarUtils.getNavigationBarHeight(layout.getContext()) : 0);
        // Rejects zero, a value equal to the minimum height, and anything below a quarter of the
        // usable height, e.g. under 570 for 2280.
        if (DisplayUtils.isPortrait(activity) && 0 != newMaxHeight && newMaxHeight != layout.minHeight
                && newMaxHeight >= screenHeight / 4) {
            newMaxHeight = DisplayUtils.getMaxHeight(activity, newMaxHeight);
            // A layout is requested only when the value really changed and the view is attached,
            // so the layout this triggers does not keep re-requesting.
            if (layout.maxHeight != newMaxHeight && newMaxHeight != 0 && layout.isAttachedToWindow()) {
                layout.maxHeight = newMaxHeight;
                layout.requestLayout();
            }
        }
    }
}
