/*
 * Finishes closing a NearPanelDialog when its close animation ends. The animating flag acts as a
 * toggle: an end seen while it is false only sets it, and the next end with it true resets the
 * window mask, releases the sheet and clears the flag.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.annotation.NonNull;

class SheetCloseAnimListener extends AnimatorListenerAdapter {
        @NonNull
        final NearPanelDialog sheet;


        SheetCloseAnimListener(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (sheet.animating) {
                // The window mask is reset before the sheet is released.
                sheet.resetWindowMask();
                sheet.release();
                sheet.animating = false;
            } else {
                sheet.animating = true;
            }
        }
    }
