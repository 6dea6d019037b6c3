/*
 * Moves the tab strip's indicator between two horizontal spans on each animation frame.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;

import com.heytap.nearx.uikit.animation.IntEvaluatorUtils;

/**
 * 指示器位置插值器
 */
class TabIndicatorInterpolator implements ValueAnimator.AnimatorUpdateListener {final NearTabLayout.SlidingTabStrip tabState;
    final int startLeft;
    final int endLeft;
    final int startRight;
    final int endRight;

    TabIndicatorInterpolator(NearTabLayout.SlidingTabStrip tabState, int startLeft, int endLeft, int startRight, int endRight) {
        this.tabState = tabState;
        this.startLeft = startLeft;
        this.endLeft = endLeft;
        this.startRight = startRight;
        this.endRight = endRight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The left and right edges are evaluated with the same animated fraction, so both edges
        // move in step. They are passed together in one setIndicatorBounds call.
        float fraction = animator.getAnimatedFraction();
        tabState.setIndicatorBounds(IntEvaluatorUtils.INSTANCE.evaluate(startLeft, endLeft, fraction),
                IntEvaluatorUtils.INSTANCE.evaluate(startRight, endRight, fraction));
    }
}
