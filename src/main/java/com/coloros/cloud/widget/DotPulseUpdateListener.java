/*
 * On every frame, stores the animator's current Float value in the dot's animatedValue. Non-Float
 * values make the cast throw.
 */
package com.coloros.cloud.widget;

import android.animation.ValueAnimator;

class DotPulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final ColorRedLoadingView.RedLoadingDot dot;

  DotPulseUpdateListener(ColorRedLoadingView.RedLoadingDot dot) {
    super();
    this.dot = dot;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    this.dot.animatedValue = ((Float) valueAnimator.getAnimatedValue());
  }
}
