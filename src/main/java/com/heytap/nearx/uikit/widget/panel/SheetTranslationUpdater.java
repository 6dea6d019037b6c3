/*
 * Applies an animator's float value as the vertical translation of a NearPanelDialog's sheet
 * container and records it in currentOffset, which other code uses as the resting offset.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

class SheetTranslationUpdater implements ValueAnimator.AnimatorUpdateListener {
        @NonNull
        final NearPanelDialog sheet;

        SheetTranslationUpdater(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (sheet.sheetContainer != null) {
                float value = (float) animation.getAnimatedValue();
                sheet.sheetContainer.setTranslationY(value);
                // When animationCancelled is set, the translation is still applied but
                // currentOffset keeps its old value; the flag is then cleared, so only one frame
                // is left out.
                if (!sheet.animationCancelled) {
                    sheet.currentOffset = value;
                }
                sheet.animationCancelled = false;

            }
        }
    }
