/*
 * Before the first draw of a NearPanelDialog, recomputes its maximum height and starts the opening
 * panel animation, using a SheetSettleListener to handle the animation's start and end.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

class SheetPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @NonNull
        final NearPanelDialog sheet;

        SheetPreDrawListener(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public boolean onPreDraw() {
            sheet.updateMaxHeight();
            sheet.animatePanel(true, new SheetSettleListener(this));
            // Returning false cancels the current drawing pass, so the frame is drawn after the
            // animation has been set up.
            return false;
        }
    }
