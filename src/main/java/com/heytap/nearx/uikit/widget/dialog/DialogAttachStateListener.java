/*
 * When the dialog's parent view leaves the window, releases what the controller registered: this
 * listener, the component callbacks, pending handler work and the content observer.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.view.View;
import android.view.ViewGroup;

class DialogAttachStateListener implements View.OnAttachStateChangeListener {
    final AlertController controller;
    final ViewGroup parent;

    DialogAttachStateListener(AlertController controller, ViewGroup parent) {
        this.controller = controller;
        this.parent = parent;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        //do nothing
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        parent.removeOnAttachStateChangeListener(this);
        if (controller.mComponentCallbacks != null) {
            controller.mContext.unregisterComponentCallbacks(controller.mComponentCallbacks);
            // Nulled so a second detach does not unregister the same callbacks again.
            controller.mComponentCallbacks = null;
        }
        // A null token clears every pending callback and message on the handler.
        controller.mHandler.removeCallbacksAndMessages(null);
        controller.mContext.getContentResolver().unregisterContentObserver(controller.mObserver);
    }
}
