/*
 * Listens to a NearNumberPicker animation and, when it ends normally, sets the selector wheel to
 * state 1. A cancel that arrives while the picker's animator is still running skips that state
 * change. Every end jumps both given ObjectAnimators to their final frames.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

class WheelAnimatorListener extends AnimatorListenerAdapter
{
    final ObjectAnimator secondAnimator;
    final ObjectAnimator firstAnimator;
    final NearNumberPicker picker;

    /**
     * Set in onAnimationCancel and reset in onAnimationEnd, so it only affects the end event that
     * follows a cancel.
     */
    private boolean cancelled;

    WheelAnimatorListener(NearNumberPicker picker, ObjectAnimator firstAnimator, ObjectAnimator secondAnimator)
    {
        super();
        cancelled = false;
        this.picker = picker;
        this.firstAnimator = firstAnimator;
        this.secondAnimator = secondAnimator;
    }

    // android.animation.AnimatorListener
    @Override
    public void onAnimationCancel(Animator animator)
    {
        if (picker.animator.isRunning())
        {
            cancelled = true;
        }
    }

    // android.animation.AnimatorListener
    @Override
    public void onAnimationEnd(Animator animator)
    {
        if (!cancelled)
        {
            picker.setSelectorWheelState(1);
        }
        cancelled = false;
        firstAnimator.setCurrentPlayTime(firstAnimator.getDuration());
        secondAnimator.setCurrentPlayTime(secondAnimator.getDuration());
    }
}
