package com.coloros.cloud.web;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final NetStatusErrorView view;

    HideAnimationListener(NetStatusErrorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
