/*
 * Moves a NearPanelDialog's sheet container with a rebound spring and hands control back to the
 * bottom-sheet behavior when the spring settles. Each spring update shifts the container by the
 * change in spring value since the last update, tracked in the dialog's scrollOffset. At rest, the
 * extra bottom padding from pulling up is cleared and the behavior is set to expanded.
 */
package com.heytap.nearx.uikit.widget.panel;

import androidx.annotation.NonNull;

class SheetDragCallback implements com.facebook.rebound.SpringListener {

        @NonNull
        final NearPanelDialog sheet;

        SheetDragCallback(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        @Override
        public void onSpringActivate(com.facebook.rebound.Spring animator) {
        }

        @Override
        public void onSpringUpdate(com.facebook.rebound.Spring animator) {
            // Updates are dropped until both the scroller and the container are present.
            if (sheet.scroller == null || sheet.sheetContainer == null) return;
            // A spring that is at rest with zero velocity marks the scroller at rest instead of
            // moving the view.
            if (animator.isAtRest() && animator.getVelocity() == 0) {
                sheet.scroller.setAtRest();
            } else {
                int scrollOffset = (int) animator.getCurrentValue();
                // offsetTopAndBottom moves by a delta, so only the change is applied: spring value
                // 40 after a stored 25 moves the container down 15 pixels, then 40 is stored.
                sheet.sheetContainer.offsetTopAndBottom(scrollOffset - sheet.scrollOffset);
                sheet.scrollOffset = scrollOffset;
            }
        }

        @Override
        public void onSpringEndStateChange(com.facebook.rebound.Spring animator) {
        }

        @Override
        public void onSpringAtRest(com.facebook.rebound.Spring animator) {
            // Only a NearBottomSheetBehavior with a container view is reset; otherwise nothing
            // happens at rest.
            if (sheet.behavior instanceof NearBottomSheetBehavior && sheet.containerView != null) {
                // Clear the extra bottom space and padding before forcing the behavior to STATE_EXPANDED.
                sheet.defaultHeight = 0;
                sheet.containerView.setPadding(0, 0, 0, 0);
                ((NearBottomSheetBehavior) sheet.behavior).setStateInternal(NearBottomSheetBehavior.STATE_EXPANDED);
            }

        }
    }
