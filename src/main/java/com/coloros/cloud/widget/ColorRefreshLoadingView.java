/*
 * Fixed-size progress ring that draws its own embossed arc path instead of the ProgressBar
 * drawable. In ring mode, setProgress draws an arc from the top of the ring. In MODE_ROTATE,
 * onDraw spins the path one full turn every 800 ms and schedules the next frame. In
 * MODE_ROTATE_CLOCKWISE, the arc shrinks while it turns for 400 ms and the view is then hidden.
 * Every draw rotates the canvas by rotation about the arc centre before drawing the path.
 */
package com.coloros.cloud.widget;

import com.coloros.cloud.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import text.LogHelper;

public class ColorRefreshLoadingView extends ProgressBar {

    private static final int MODE_RING = 0;

    private static final int MODE_ROTATE = 1;

    private static final int MODE_ROTATE_CLOCKWISE = 2;

    /**
     * Length in ms of the closing animation in MODE_ROTATE_CLOCKWISE.
     */
    private static final int SPINNER_ROTATE = 400;

    /**
     * Length in ms of one full turn in MODE_ROTATE.
     */
    private static final int LOADING_ROTATE = 800;

    private int strokeWidth = 0;

    private int color = 0;

    private float rotation = 0;

    /**
     * Starting angle that the closing animation interpolates from.
     */
    private float lastRotation = 0;

    private int rotateMode = MODE_RING;

    private int width = 0;

    private int height = 0;

    private RectF arcBounds;

    private float centerX;

    private float centerY;

    private Path arcPath;

    private Paint paint;

    private long startTime;

    /**
     * Time reference for the closing animation. startTime plays the same role for MODE_ROTATE.
     */
    private long stopTime;

    public ColorRefreshLoadingView(Context context) {
        this(context, null, 0);
    }

    public ColorRefreshLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRefreshLoadingView(Context context, AttributeSet attrs, int flags) {
        super(context, attrs, flags);

        width = context.getResources().getDimensionPixelSize(R.dimen.refresh_loading_size);

        height = context.getResources().getDimensionPixelSize(R.dimen.refresh_loading_size);

        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.refresh_loading_stroke_width);

        color = context.getResources().getColor(R.color.C15);

        // The arc is inset by the stroke width on every side. For example, size 48 and stroke 3
        // give bounds (3, 3, 45, 45).
        arcBounds = new RectF(strokeWidth, strokeWidth,
                width - strokeWidth, height - strokeWidth);

        centerX = (arcBounds.right - arcBounds.left) / 2f + arcBounds.left;

        // arcBounds.left is used where a vertical offset is expected. This gives the true vertical
        // centre only because top equals left and the bounds are square.
        centerY = (arcBounds.bottom - arcBounds.left) / 2f + arcBounds.left;

        arcPath = new Path();

        paint = new Paint();

        // The emboss light comes from direction (centerX, centerX, 200), with ambient 0.7,
        // specular 5 and blur radius 2.
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{centerX, centerX, 200}, 0.7f, 5, 2));

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);

        paint.setAntiAlias(true);

        paint.setDither(true);

        paint.setColor(color);
    }

    /**
     * The sweep is rate × 360 × 0.9 degrees, starting at 270 (the top). For example, rate 0.5
     * gives 162° and rate 1 gives 324°, so a full pull never closes the ring. rate is not clamped
     * here.
     */
    public void setProgress(float rate) {
        // Visibility is restored on every call, because the closing animation sets the view to
        // GONE.
        this.setVisibility(VISIBLE);
        rotateMode = MODE_RING;
        rotation = 0;
        arcPath.reset();
        arcPath.arcTo(arcBounds, 270f, (float) (rate * 360f * 0.9));
        this.invalidate();
    }

    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    public int getRotateMode() {
        return this.rotateMode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (rotateMode == MODE_ROTATE) {
            // Elapsed time is wrapped to one 800 ms turn. For example, 1000 ms elapsed gives 200 /
            // 800 = 0.25, which is 90°.
            float progress = clamp(0.0F, 1.0F, (System.currentTimeMillis() - startTime) % LOADING_ROTATE / (LOADING_ROTATE * 1.0f));
            rotation = progress * 360f;
            ViewCompat.postOnAnimation(this, new RefreshLoadingInvalidateTask(this));
        } else if (rotateMode == MODE_ROTATE_CLOCKWISE) {
            long duration = System.currentTimeMillis() - stopTime;
            if (duration > SPINNER_ROTATE) {
                this.setVisibility(GONE);
            } else {
                // The start angle moves clockwise from 270 while the sweep shrinks from 324° to 0.
                // For example, 200 ms in gives progress 0.5, start (180 + 270) % 360 = 90 and
                // sweep 162°.
                float progress = clamp(0.0F, 1.0F, duration / (SPINNER_ROTATE * 1.0f));
                arcPath.reset();
                arcPath.arcTo(
                        this.arcBounds,
                        (progress * 360f + 270f) % 360f,
                        (float) ((1.0f - progress) * 360f * 0.9));
                // Because duration is at most 400 here, the modulo does not wrap, except at
                // exactly 400 where it gives 0.
                float animatedValue = clamp(0.0F, 1.0F,
                        (System.currentTimeMillis() - stopTime) % SPINNER_ROTATE / (SPINNER_ROTATE * 1.0f));
                rotation = LogHelper.interpolate(360, lastRotation, animatedValue, lastRotation);
                this.postOnAnimation(new LoadingRedrawTask(this));
            }
        }
        // In ring mode rotation is 0, so setProgress's arc is drawn unrotated.
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view is always refresh_loading_size square.
        setMeasuredDimension(width, height);
    }


}
