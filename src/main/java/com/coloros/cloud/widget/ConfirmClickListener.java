/*
 * Clickable text span that calls the dialog callback's onAgree when tapped. Normal and pressed
 * colours go to PressableClickableSpan, and a null callback makes the tap do nothing.
 */
package com.coloros.cloud.widget;

import android.view.View;

import androidx.annotation.NonNull;

final class ConfirmClickListener extends PressableClickableSpan {
    final CloudDialogGenerator.DialogCallback callback;

    ConfirmClickListener(int originalColor, int pressedColor, CloudDialogGenerator.DialogCallback callback) {
        super(originalColor, pressedColor);
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (this.callback != null) {
            this.callback.onAgree();
        }
    }
}
