/*
 * Gestures change one Matrix and a scale factor relative to the fitted image. The first zoom
 * switches from FIT_CENTER to MATRIX with a matrix rebuilt to the fitted position, and returning
 * to 1x switches back, except for GIFs. onTouchEvent feeds both detectors and then pans with one
 * finger itself; double tap and fling run short ValueAnimators that call scaleBy and translateBy
 * on each frame.
 */
package com.coloros.photoview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Preview image of the photo viewer that zooms: pinch (1x to 4x), drag and fling a zoomed image,
 * double tap to zoom in or back. A confirmed single tap is a click. touchMode: 0 while one finger
 * drags, 1 at rest, 2 while pinching. Each scale change is reported to the listener.
 */
public class ScaleImageView extends AppCompatImageView {
    public interface OnStateChangedListener {
        void onScaleChange();
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Set to 2 by onScale, 0 by a single-finger move outside a pinch, and back to 1 on ACTION_UP
     * or ACTION_CANCEL.
     */
    int touchMode = 1;
    /**
     * The latest double-tap or fling animation; resetScale cancels it.
     */
    ValueAnimator animator;
    /**
     * Kept here and never passed to View, whose own click handling does not run because
     * onTouchEvent never calls super.
     */
    OnClickListener clickListener;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnStateChangedListener listener;
    private float scale = 1f;
    private boolean gif;
    private float lastX;
    private float lastY;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                touchMode = 2;
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new ImageGestureListener(this));
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /** GIFs keep the matrix scale type. */
    public void setCurrentGifImage(boolean isGif) {
        gif = isGif;
    }

    /** Back to the unzoomed image. */
    public void resetScale() {
        if (animator != null) {
            animator.cancel();
        }
        scale = 1f;
        matrix.reset();
        if (getScaleType() == ScaleType.MATRIX && !gif) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(matrix);
        }
    }

    private void ensureMatrixMode() {
        // Rebuilds the fitted matrix when leaving FIT_CENTER, or for a GIF reset to identity, so
        // zooming starts from where the image is drawn. Example: a 1000x500 view and a 2000x2000
        // drawable give fit = min(0.5, 0.25) = 0.25, a 500x500 image shifted by (250, 0).
        if (getScaleType() != ScaleType.MATRIX || gif && matrix.isIdentity()) {
            Drawable drawable = getDrawable();
            matrix.reset();
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                        (float) getHeight() / drawable.getIntrinsicHeight());
                matrix.setScale(fit, fit);
                matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2,
                        (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
            }
            setScaleType(ScaleType.MATRIX);
        }
    }

    void scaleBy(float factor, float focusX, float focusY) {
        // Clamps the result, then reduces factor so the matrix lands exactly on the limit: at
        // scale 3.5 a factor of 1.5 targets 4, giving factor 4/3.5 ≈ 1.14; at a limit the factor
        // is 1 and nothing changes or is reported.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        if (factor == 1f) {
            return;
        }
        ensureMatrixMode();
        scale = target;
        // Reaching 1x resets the matrix instead of scaling down, which also drops any pan offset.
        if (target == 1f) {
            matrix.reset();
            if (!gif) {
                setScaleType(ScaleType.FIT_CENTER);
            }
        } else {
            // Scaling around the focus keeps the point between the fingers still.
            matrix.postScale(factor, factor, focusX, focusY);
        }
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onScaleChange();
        }
    }

    void translateBy(float dx, float dy) {
        if (scale <= 1f) {
            return;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** Zooms to 2x around the tap, or back to 1x when already zoomed; animated. */
    static void handleDoubleTap(ScaleImageView view, float x, float y) {
        final float from = view.scale;
        final float to = from > 1f ? 1f : DOUBLE_TAP_SCALE;
        view.animator = ValueAnimator.ofFloat(from, to);
        view.animator.setDuration(200);
        // Each frame passes the animated value over the current scale, so scaleBy lands on the
        // animated value: going from 1 to 2, a value of 1.5 at scale 1.2 gives factor 1.25.
        view.animator.addUpdateListener(a -> view.scaleBy((Float) a.getAnimatedValue() / view.scale, x, y));
        view.animator.start();
    }

    /** Lets a zoomed image glide on for a short time after a fling. */
    static void handleFling(ScaleImageView view, float velocityX, float velocityY) {
        if (view.scale <= 1f) {
            return;
        }
        view.animator = ValueAnimator.ofFloat(1f, 0f);
        view.animator.setDuration(300);
        // The value drops from 1 to 0, and each frame moves by 0.3 of that drop times the
        // velocity; the drops add up to 1, so the glide totals 0.3 times the velocity, 600 px for
        // 2000.
        final float[] last = {1f};
        view.animator.addUpdateListener(a -> {
            float value = (Float) a.getAnimatedValue();
            float step = (last[0] - value) * 0.3f;
            last[0] = value;
            view.translateBy(velocityX * step, velocityY * step);
        });
        view.animator.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // touchMode stays 2 until the last finger lifts, so the finger left after a pinch does not
        // start a drag.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && touchMode != 2) {
            touchMode = 0;
            translateBy(event.getX() - lastX, event.getY() - lastY);
        }
        // When pointer 0 lifts, the remaining finger's position is stored, so the next move's
        // delta starts from that finger instead of jumping.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The fling callback comes during ACTION_UP, before the mode is back at rest.
            touchMode = 1;
        }
        return true;
    }
}
