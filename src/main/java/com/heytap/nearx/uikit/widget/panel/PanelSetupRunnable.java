/*
 * Runs setup for a NearBottomSheetDialogFragment once its shown container is laid out: it records
 * the container height, makes taps on touch_outside dismiss the dialog with animation, clears the
 * restored flag, detaches the current panel and hands that panel's draggable layout to the dialog.
 */
package com.heytap.nearx.uikit.widget.panel;

import com.heytap.nearx.uikit.R;

class PanelSetupRunnable implements Runnable {
    final NearBottomSheetDialogFragment owner;

    PanelSetupRunnable(NearBottomSheetDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // getHeight is 0 until layout has run.
        this.owner.setShownContainerHeight(this.owner.shownContainer.getHeight());
        this.owner.secondContentView = this.owner.dialog.findViewById(R.id.touch_outside);
        if(this.owner.secondContentView != null) {
            this.owner.secondContentView.setOnTouchListener(new OutsideTouchListener(this));
        }

        this.owner.restored = false;
        this.owner.detachPanel(this.owner.currentPanel);
        this.owner.dialog.setPanelLayout(this.owner.currentPanel.getDraggableLayout());
    }
}
