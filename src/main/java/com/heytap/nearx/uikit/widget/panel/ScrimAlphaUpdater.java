/*
 * Drives the dim scrim behind a NearPanelDialog from a running animation, copying each animated
 * float into the dialog's scrimAlpha and onto the touch-outside view.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

class ScrimAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
        @NonNull
        final NearPanelDialog sheet;

        ScrimAlphaUpdater(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (sheet.touchOutsideView != null) {
                // scrimAlpha is updated only while the touch-outside view exists, so it tracks the
                // alpha actually shown.
                sheet.scrimAlpha = value;
                sheet.touchOutsideView.setAlpha(sheet.scrimAlpha);
            }
        }
    }
