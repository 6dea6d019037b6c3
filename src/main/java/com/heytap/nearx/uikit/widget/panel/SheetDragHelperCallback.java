/*
 * Converts drag input into the pull-up space of a NearPanelDialog. computeClampedPeek grows or
 * shrinks the container's bottom padding, stored in defaultHeight, from a vertical drag, and
 * applyDragOffset turns a behavior offset into a scroll position measured from that padding.
 */
package com.heytap.nearx.uikit.widget.panel;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;

class SheetDragHelperCallback implements PanelDragHandler {
        @NonNull
        final NearPanelDialog sheet;

        SheetDragHelperCallback(@NonNull NearPanelDialog sheet) {
            this.sheet = sheet;
        }

        public int computeClampedPeek(int dy, int paddingStart) {
            // While the scroller reports a nonzero velocity, it is stopped and the current height is
            // kept.
            if (sheet.scroller != null && sheet.scroller.getVelocity() != 0) {
                sheet.scroller.setAtRest();
                return sheet.defaultHeight;
            }
            // Padding changes only when statusBarHeight exceeds the container height; the padding
            // moves by a fifth of the drag and is clamped between 0 and the smaller of
            // pullUpMaxOffset and that gap. For example padding 0 and dy -50 give (int)(0 +
            // 9.9999995) = 9, so dragging up adds padding.
            int containerHeight = sheet.containerView.getHeight();
            int distanceToStatusBar = sheet.statusBarHeight - containerHeight;
            if (distanceToStatusBar > 0) {
                int newPeak = MathUtils.clamp(
                        (int) (sheet.containerView.getPaddingBottom() - dy * 0.19999999F),
                        0,
                        Math.min(sheet.pullUpMaxOffset, distanceToStatusBar)
                );
                // Padding is reset only when the clamped value differs, avoiding a relayout on
                // every unchanged drag event.
                if (sheet.defaultHeight != newPeak) {
                    sheet.defaultHeight = newPeak;
                    sheet.containerView.setPadding(0, 0, 0, sheet.defaultHeight);
                }
                return sheet.defaultHeight;
            } else {
                return sheet.defaultHeight;
            }
        }

        public void applyDragOffset(int offset) {
            // Example: defaultHeight 10, offset 30 and container top 100 give a difference of 20,
            // a child top of 80 and a scroll position of 10 - 80 = -70.
            int statusBarDiff = offset - sheet.defaultHeight;
            int childTop = sheet.sheetContainer.getTop() - statusBarDiff;
            int scrollOffset = sheet.defaultHeight - childTop;
            sheet.setScrollPosition(scrollOffset);
        }
    }
