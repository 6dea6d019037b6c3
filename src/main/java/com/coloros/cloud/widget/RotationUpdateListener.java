/*
 * Turns each frame's fraction into a rotation in degrees and starts the dot whose sector that
 * rotation has reached. It invalidates the view on every frame.
 */
package com.coloros.cloud.widget;

import android.animation.ValueAnimator;

class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final ColorRedLoadingView view;

  RotationUpdateListener(ColorRedLoadingView view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float fraction = Float.class.cast(animation.getAnimatedValue());
    this.view.rotation = 360.0F * fraction;
    // For example, with sweepPerDot 30, a fraction of 0.25 gives rotation 90 and index 3.
    int index = (int) (this.view.rotation / this.view.sweepPerDot);
    if (index < 12) {
      Object dot = this.view.dots.get(index);
      ColorRedLoadingView.RedLoadingDot.class.cast(dot).start();
    }

    this.view.invalidate();
  }
}
