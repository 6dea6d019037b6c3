/*
 * Responds to the panel animation started from SheetPreDrawListener, reaching the dialog through
 * that listener's sheet field. At start it expands a hidden behavior; at end it pins the
 * container's translation to the dialog's currentOffset and toggles attachedToWindow, calling
 * showAlways when the flag was already set.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.annotation.NonNull;

class SheetSettleListener extends AnimatorListenerAdapter {
        @NonNull
        final SheetPreDrawListener owner;

        SheetSettleListener(@NonNull SheetPreDrawListener owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (owner.sheet.sheetContainer != null) {
                // The final translation comes from currentOffset, not the animator's last value,
                // so a skipped frame in SheetTranslationUpdater does not leave the container
                // elsewhere.
                owner.sheet.sheetContainer.setTranslationY(owner.sheet.currentOffset);
            }
            // An end with the flag set calls showAlways and clears it; an end with it cleared only
            // sets it.
            if (owner.sheet.attachedToWindow) {
                owner.sheet.showAlways();
                owner.sheet.attachedToWindow = false;
            } else {
                owner.sheet.attachedToWindow = true;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // A behavior left hidden is expanded before the panel animates.
            if (owner.sheet.behavior != null && (owner.sheet.behavior.getState() == NearBottomSheetBehavior.STATE_HIDDEN)) {
                ((NearBottomSheetBehavior) owner.sheet.behavior).setState(NearBottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
