/*
 * Turns gestures on a ScaleImageView into double-tap zoom, fling and click actions. Zoom and fling
 * are each gated by the view's touchMode and by whether its animator is running.
 */
package com.coloros.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ScaleImageView view;

  ImageGestureListener(ScaleImageView view) {
    this.view = view;
  }

  @Override
  public boolean onDoubleTap(MotionEvent motionEvent) {
    // Double taps act only in touchMode 1 with no running animation. A tap during an animation is
    // still consumed but does nothing.
    if (view.touchMode == 1 && (view.animator == null || !view.animator.isRunning())) {
      ScaleImageView.handleDoubleTap(view, motionEvent.getX(), motionEvent.getY());
    }
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Flings act only in touchMode 0. Every handler here returns true, so each gesture is reported
    // as consumed.
    if (view.touchMode == 0 && (view.animator == null || !view.animator.isRunning())) {
      ScaleImageView.handleFling(view, velocityX, velocityY);
    }
    return true;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (view.clickListener != null) {
      view.clickListener.onClick(view);
    }
    return true;
  }
}
