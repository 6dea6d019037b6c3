/*
 * Handles the view's long-click message: if a listener is set, it clears touchCount, attaches the
 * listener, performs the long click, then resets with null. Every message, including others,
 * returns true.
 */
package com.coloros.subscaleview;

import android.os.Handler;
import android.os.Message;

class ImageMessageHandler implements Handler.Callback {

    final SubsamplingScaleImageView view;

    ImageMessageHandler(SubsamplingScaleImageView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == SubsamplingScaleImageView.MSG_LONG_CLICK && view.longClickListener != null){
            view.touchCount = 0;
            view.attachLongClickListener(view.longClickListener);
            view.performLongClick();
            view.resetLongClickListener(null);
        }
        return true;
    }
}
