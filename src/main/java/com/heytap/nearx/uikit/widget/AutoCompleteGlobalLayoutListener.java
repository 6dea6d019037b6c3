/*
 * Runs once after layout: it unregisters the listener the view keeps in globalLayoutListener,
 * records the laid-out width in viewWidth and, if the view has focus, calls updateFocusedLayout.
 */
package com.heytap.nearx.uikit.widget;

import android.view.ViewTreeObserver;

class AutoCompleteGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NearAutoCompleteTextView view;

    AutoCompleteGlobalLayoutListener(NearAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the stored listener first means later layout passes do not keep overwriting
        // viewWidth.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(view.globalLayoutListener);
        view.viewWidth = view.getWidth();
        if (view.hasFocus()) {
            view.updateFocusedLayout();
        }
    }
}
