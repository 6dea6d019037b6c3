/*
 * Runnable posted after a highlight animation that puts the saved drawable back as the view's
 * background, replacing the animation drawable set earlier.
 */
package com.coloros.cloud.util;

import android.graphics.drawable.Drawable;
import android.view.View;

class BackgroundSetTask implements Runnable {
    final View view;
    final Drawable background;

    BackgroundSetTask(HighlightAnimationTask task, View view, Drawable background) {
        this.view = view;
        this.background = background;
    }

    public void run() {
        this.view.setBackground(this.background);
    }
}
