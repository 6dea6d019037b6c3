/*
 * Watches a NearPanelDialog's bottom-sheet behavior state: reaching the hidden state dismisses the
 * dialog with animation, and settling hides the keyboard when the behavior asks for that on drag.
 * Slide offsets are ignored.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.View;

import androidx.annotation.NonNull;

class SheetStateListener extends NearBottomSheetBehavior.BottomSheetCallback {
        @NonNull
        final NearPanelDialog sheet;

        SheetStateListener(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A hidden sheet dismisses with animation.
            if (newState == NearBottomSheetBehavior.STATE_HIDDEN) {
                sheet.dismissWithAnimation(true);
            }
            // The dialog's behavior is cast to NearBottomSheetBehavior here, so a settling state
            // with any other behavior type would throw.
            if (newState == NearBottomSheetBehavior.STATE_SETTLING && ((NearBottomSheetBehavior) sheet.behavior).shouldHideKeyboardOnDrag()) {
                sheet.hideKeyboard();
            }

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
