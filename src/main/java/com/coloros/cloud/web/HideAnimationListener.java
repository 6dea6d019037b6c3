/*
 * Ends the error view's fade-out by setting the view to GONE. A view animation alone only changes
 * how the view is drawn, not its visibility.
 */
package com.coloros.cloud.web;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final NetStatusErrorView view;

    HideAnimationListener(NetStatusErrorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
