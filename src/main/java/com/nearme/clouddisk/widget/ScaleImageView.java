/*
 * Zooms the shown image. Every touch goes to both a pinch detector and a tap or drag detector.
 * Pinches and double taps go through scaleBy, which keeps the running zoom mScale between 1 and 4
 * and post-scales the shared mMatrix about the focus point. Drags translate that same matrix, but
 * only while the image is zoomed in. Before the first change, ensureMatrixMode seeds the matrix
 * from what is on screen and switches to MATRIX scale type, and reSetState undoes this. The
 * listener hears of each scale change that takes effect and of each double-tap reset.
 */
package com.nearme.clouddisk.widget;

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
 * Image view of the media pager that zooms: pinch to scale (1x to 4x), drag a zoomed image,
 * double tap to zoom in or back. A single tap is a click. Each scale change is reported to the
 * listener.
 */
public class ScaleImageView extends AppCompatImageView {

    public interface OnStateChangedListener {
        void onScaleChange();
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnStateChangedListener mListener;
    private float mScale = 1f;
    private boolean mIsGif;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous pinch event, so scaleBy multiplies it
                // into mScale instead of treating it as an absolute zoom.
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles the zoom. When zoomed in it goes back to 1x and notifies
                // here, since reSetState does not. At 1x it doubles around the tap point, giving
                // 2x.
                if (mScale > 1f) {
                    reSetState();
                    if (mListener != null) {
                        mListener.onScaleChange();
                    }
                } else {
                    scaleBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // mScale never drops below 1 because scaleBy clamps it, so panning works only
                // while zoomed in.
                if (mScale <= 1f) {
                    return false;
                }
                ensureMatrixMode();
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * GIFs are shown with a matrix from the start.
     */
    public void setCurrentGifImage(boolean isGif) {
        mIsGif = isGif;
    }

    /**
     * Back to the unzoomed image.
     */
    public void reSetState() {
        mScale = 1f;
        mMatrix.reset();
        // Leaving MATRIX for FIT_CENTER lets the platform fit the drawable again. In every other
        // case, including GIFs, the identity matrix is applied as it stands.
        if (getScaleType() == ScaleType.MATRIX && !mIsGif) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(mMatrix);
        }
    }

    private void ensureMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            Drawable drawable = getDrawable();
            mMatrix.set(getImageMatrix());
            // When the current matrix is identity, a centred fit is built by hand. For a 1080x1920
            // view and a 540x540 drawable, fit is min(2, 3.56) = 2, with offsets 0 and 420. The
            // width check keeps the division away from zero.
            if (drawable != null && getImageMatrix().isIdentity() && drawable.getIntrinsicWidth() > 0) {
                float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                        (float) getHeight() / drawable.getIntrinsicHeight());
                mMatrix.setScale(fit, fit);
                mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2,
                        (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
            }
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        // The factor is recomputed from the clamped target so the matrix lands exactly on a bound.
        // From 3x, a factor of 2 targets 4 and becomes 4/3. At 4x, further zoom-in yields 1 and
        // returns without notifying.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        if (factor == 1f) {
            return;
        }
        // The matrix has to be seeded from the displayed image before post-scaling; otherwise the
        // first zoom would start from an identity matrix.
        ensureMatrixMode();
        mScale = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(mMatrix);
        if (mListener != null) {
            mListener.onScaleChange();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so both detectors see
        // every move and up event.
        return true;
    }
}
