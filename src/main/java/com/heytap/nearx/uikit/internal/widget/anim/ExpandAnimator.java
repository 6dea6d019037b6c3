/*
 * Runs an expand transition on a content view: one animator scrolls the view horizontally from
 * `from` to `to`, while a second grows its layout height from the title bar height to the full
 * content height. One AnimatorSet plays both together. The scroll runs 330 ms and the height runs
 * 400 ms after a 10 ms delay, so the set ends at 410 ms. Scroll frames reach the view through
 * ScrollUpdateListener, which reads the package-private contentView field. Subclasses supply
 * onFinish, and nothing moves until start is called.
 */
package com.heytap.nearx.uikit.internal.widget.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.animation.PathInterpolatorCompat;

public abstract class ExpandAnimator {
    private AnimatorSet animatorSet;
    View contentView;
    private ObjectAnimator heightAnimator;
    private AnimTarget heightHolder;
    private ValueAnimator scrollAnimator;

    /**
     * ObjectAnimator finds setHeight through the property name "height", so renaming the method
     * stops the height animation.
     */
    private static class AnimTarget {
        private final View view;

        AnimTarget(View contentView) {
            this.view = contentView;
        }

        /** Called by the height animator: sets the view's layout height. */
        public void setHeight(int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    public abstract void onFinish();

    public ExpandAnimator(View contentView, View contentBgView, int from, int to, int titleBarHeight, int contentViewHeight) {
        this.contentView = contentView;
        this.scrollAnimator = ValueAnimator.ofInt(new int[]{from, to});
        this.scrollAnimator.setDuration(330);
        this.scrollAnimator.setInterpolator(PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f));
        this.scrollAnimator.addUpdateListener(new ScrollUpdateListener(this));
        this.heightHolder = new AnimTarget(this.contentView);
        this.heightAnimator = ObjectAnimator.ofInt(this.heightHolder, "height", new int[]{titleBarHeight, contentViewHeight});
        this.heightAnimator.setInterpolator(PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f));
        this.heightAnimator.setDuration(400);
        this.heightAnimator.setStartDelay(10);
        this.heightAnimator.addListener(new ExpandAnimatorListener(this));
        this.animatorSet = new AnimatorSet();
        this.animatorSet.play(this.scrollAnimator).with(this.heightAnimator);
    }

    public void start() {
        this.animatorSet.start();
    }
}
