/*
 * Lifting a finger on the area outside the panel starts the animated dismiss of the owning
 * fragment's dialog.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    final PanelSetupRunnable owner;

    OutsideTouchListener(PanelSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event != null && event.getAction() == MotionEvent.ACTION_UP) {
            this.owner.owner.dialog.dismissWithAnimation(true);
        }

        // Every event is consumed, so the down arrives and the matching up follows.
        return true;
    }
}
