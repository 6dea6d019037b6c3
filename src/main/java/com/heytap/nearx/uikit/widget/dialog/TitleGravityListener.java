/*
 * One-shot layout listener that, unless the type-two theme is active, centers the dialog message
 * when it fits on one line and aligns it to the start otherwise.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.view.Gravity;
import android.view.ViewTreeObserver;

import com.heytap.nearx.uikit.AppThemeManager;

class TitleGravityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AlertController controller;

    TitleGravityListener(final AlertController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        if (!AppThemeManager.isTypeTwo()) {
            if (controller.mMessageView.getLineCount() == 1) {
                controller.mMessageView.setGravity(Gravity.CENTER);
            } else {
                controller.mMessageView.setGravity(Gravity.START);
            }
        }
        // Removed after the gravity is set, so only the first layout pass is handled.
        controller.mMessageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
