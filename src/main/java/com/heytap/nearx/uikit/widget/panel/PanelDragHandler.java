package com.heytap.nearx.uikit.widget.panel;

/**
 * The PanelDragDelegate that BottomSheetDragCallback talks to: it limits how far the sheet may be
 * pulled above its expanded offset and applies the offset when the sheet is released there.
 */
public interface PanelDragHandler extends PanelDragDelegate {
    int computeClampedPeek(int dy, int expandedOffset);

    void applyDragOffset(int expandedOffset);
}
