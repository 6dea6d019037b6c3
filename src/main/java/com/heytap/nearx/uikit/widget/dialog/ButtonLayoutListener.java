/*
 * Runs once after the dialog's buttons are laid out. For each visible button it compares the
 * measured label width with the space inside the button's padding. It asks the controller to
 * rearrange the buttons when a label overflows, or when all three buttons are set.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AlertController controller;
    final int buttonFlags;

    ButtonLayoutListener(final AlertController controller, final int buttonFlags) {
        this.controller = controller;
        this.buttonFlags = buttonFlags;
    }

    @Override
    public void onGlobalLayout() {
        // Widths stay 0 for hidden buttons, so a hidden button never counts as overflowing.
        int positiveButtonWidth = 0;
        int positiveWidth = 0;
        if (controller.mButtonPositive.getVisibility() == View.VISIBLE) {
            // Space for text is the width minus left and right padding, e.g. 300 - 24 - 24 = 252
            // px; a label measuring 260 px overflows.
            positiveButtonWidth = controller.mButtonPositive.getWidth() - controller.mButtonPositive.getPaddingLeft() - controller.mButtonPositive.getPaddingRight();
            positiveWidth = (int) controller.mButtonPositive.getPaint().measureText(controller.mButtonPositiveText.toString());
        }
        int negativeButtonWidth = 0;
        int negativeWidth = 0;
        if (controller.mButtonNegative.getVisibility() == View.VISIBLE) {
            negativeButtonWidth = controller.mButtonNegative.getWidth() - controller.mButtonNegative.getPaddingLeft() - controller.mButtonNegative.getPaddingRight();
            negativeWidth = (int) controller.mButtonNegative.getPaint().measureText(controller.mButtonNegativeText.toString());
        }
        int neutralButtonWidth = 0;
        int neutralWidth = 0;
        if (controller.mButtonNeutral.getVisibility() == View.VISIBLE) {
            neutralButtonWidth = controller.mButtonNeutral.getWidth() - controller.mButtonNeutral.getPaddingLeft() - controller.mButtonNeutral.getPaddingRight();
            neutralWidth = (int) controller.mButtonNeutral.getPaint().measureText(controller.mButtonNeutralText.toString());
        }


        int sdkInt = Build.VERSION.SDK_INT;
        // The listener is removed before any rearranging, so the check covers one layout pass and
        // later layouts do not re-enter it.
        controller.mButtonPositive.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Rearranging because of overflow applies only to alert type 0 with a button mask the
        // controller accepts.
        if (controller.getAlertType() == 0 && controller.isValidButtonMask(buttonFlags)
                && (negativeWidth > negativeButtonWidth || positiveWidth > positiveButtonWidth || neutralWidth > neutralButtonWidth)) {
            controller.arrangeButtons(buttonFlags);
            return;
        }
        // Otherwise, a mask with all three button flags set is still rearranged even when every
        // label fits.
        if (buttonFlags == (AlertController.FLAG_BUTTON1 | AlertController.FLAG_BUTTON2 | AlertController.FLAG_BUTTON3)) {
            controller.arrangeButtons(buttonFlags);
        }
    }
}
