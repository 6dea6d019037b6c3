/*
 * Maps a confirmed single tap on the view to performClick.
 */
package com.coloros.subscaleview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tap listener.
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SubsamplingScaleImageView view;

    TapGestureListener(SubsamplingScaleImageView view) {
        this.view = view;
    }

    /**
     * Fires only after the double-tap timeout passes with no second tap; returning true marks the
     * event consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        view.performClick();
        return true;
    }

}
