/*
 * Draws a ring of twelve dots whose size and opacity follow each dot's animatedValue, from 0 at
 * rest to 1 at full. The ring animator runs only while the view is attached and visible:
 * attaching, detaching and visibility changes start and stop it. Each dot's start() plays a pulse
 * toward 1 followed by a fade back to 0, and both write the animatedValue that onDraw reads.
 * viewWidth and viewHeight come from onSizeChanged, so the ring has zero size until the first
 * layout.
 */
package com.coloros.cloud.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Red loading indicator: twelve dots on a circle. A rotation animator sweeps the circle once a
 * second (RotationUpdateListener); each dot it passes pulses and then fades back
 * (DotPulseUpdateListener, DotFadeUpdateListener).
 */
public class ColorRedLoadingView extends View {
    private static final int DOT_COUNT = 12;
    private static final long ROTATION_DURATION = 1000L;

    final List<RedLoadingDot> dots = new ArrayList<>();
    /**
     * 30 degrees between neighbouring dots (360 / 12).
     */
    final float sweepPerDot = 360.0F / DOT_COUNT;
    float rotation;
    int viewWidth;
    int viewHeight;
    CharSequence description;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rotationAnimator;

    public ColorRedLoadingView(Context context) {
        this(context, null);
    }

    public ColorRedLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRedLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        for (int i = 0; i < DOT_COUNT; i++) {
            dots.add(new RedLoadingDot(this));
        }
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting only when visible keeps a view that is attached while hidden from animating.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility can change before the view is attached; in that case starting is left to
        // onAttachedToWindow.
        if (visibility == VISIBLE && isAttachedToWindow()) {
            startAnimation();
        } else {
            // Any state other than VISIBLE, whether INVISIBLE or GONE, cancels and drops the
            // animator, so the next start builds a new one.
            stopAnimation();
        }
    }

    private void startAnimation() {
        // isRunning stays true across the repeats of an infinite animator, so repeated calls do
        // not stack animators.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            return;
        }
        // A value climbing evenly from 0 to 1 every second, repeating until cancelled.
        rotationAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        rotationAnimator.setDuration(ROTATION_DURATION);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addUpdateListener(new RotationUpdateListener(this));
        rotationAnimator.start();
    }

    private void stopAnimation() {
        if (rotationAnimator != null) {
            // Nulling the field after cancel() lets the next startAnimation build a fresh
            // animator.
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = viewWidth / 2.0F;
        float cy = viewHeight / 2.0F;
        // The smaller side sets the size. For a 120x90 view the radius is 45, the dot radius is
        // 7.5 and the dot centres sit on a ring of 37.5, so the largest dot just touches the edge.
        float radius = Math.min(viewWidth, viewHeight) / 2.0F;
        float dotRadius = radius / 6.0F;
        float ring = radius - dotRadius;
        for (int i = 0; i < dots.size(); i++) {
            // Subtracting 90 degrees puts dot 0 at the top. With y growing downward the angle
            // grows clockwise, so dot 3 (0 degrees) sits at the right.
            double angle = Math.toRadians(i * sweepPerDot - 90.0F);
            // A resting dot is faint; a pulsing dot is full and slightly larger.
            float value = dots.get(i).animatedValue;
            // Alpha runs from 64 at rest to 255 at full, and the radius from 0.6 to 1.0 of
            // dotRadius; at value 0.5 the alpha is 159 and the radius factor is 0.8.
            paint.setAlpha((int) (64 + 191 * value));
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)),
                    dotRadius * (0.6F + 0.4F * value), paint);
        }
    }

    /**
     * One dot of the ring. start() pulses it up, then fades it back to rest.
     */
    static class RedLoadingDot {
        private static final long PULSE_DURATION = 150L;
        private static final long FADE_DURATION = 450L;

        final View owner;
        /**
         * Ranges from 0 at rest to 1 at full; the ring view's onDraw reads it for this dot.
         */
        float animatedValue;
        private ValueAnimator animator;

        RedLoadingDot(View owner) {
            this.owner = owner;
        }

        void start() {
            // The guard checks only the fade, the later of the two animators; a call while it is
            // running is dropped.
            if (animator != null && animator.isRunning()) {
                return;
            }
            // The pulse climbs from the current value, so a dot restarted mid-fade at 0.4 rises
            // from 0.4 to 1 in 150 ms instead of jumping to 0.
            ValueAnimator pulse = ValueAnimator.ofFloat(animatedValue, 1.0F);
            pulse.setDuration(PULSE_DURATION);
            pulse.addUpdateListener(new DotPulseUpdateListener(this));
            ValueAnimator fade = ValueAnimator.ofFloat(1.0F, 0.0F);
            fade.setDuration(FADE_DURATION);
            fade.addUpdateListener(new DotFadeUpdateListener(this));
            // The fade waits out the pulse's 150 ms, so over 600 ms in all the value rises to 1
            // and falls back to 0.
            fade.setStartDelay(PULSE_DURATION);
            animator = fade;
            pulse.start();
            fade.start();
        }
    }
}
