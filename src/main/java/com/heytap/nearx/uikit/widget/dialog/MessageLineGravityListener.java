/*
 * One-shot layout listener that sets the dialog message's alignment from its line count, unless
 * the type-two theme is active. Multi-line text starts at the leading edge and is centered
 * vertically; single-line text is fully centered.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.os.Build;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import com.heytap.nearx.uikit.AppThemeManager;

class MessageLineGravityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AlertController controller;

    MessageLineGravityListener(final AlertController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        // The line count is read here because a TextView only knows it after its text has been
        // laid out.
        int lines = controller.mMessageView.getLineCount();
        int sdkInt = Build.VERSION.SDK_INT;
        controller.mMessageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (!AppThemeManager.isTypeTwo()) {
            if (lines > 1) {
                controller.mMessageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                controller.mMessageView.setGravity(Gravity.CENTER);
            }
        }
    }
}
