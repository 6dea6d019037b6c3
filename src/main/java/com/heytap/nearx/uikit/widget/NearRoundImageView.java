/*
 * Draws the image clipped to a rounded rectangle covering the view's full bounds when the radius
 * is above zero, then, if enabled, strokes a border along the same outline on top. Both setters
 * invalidate, so the next onDraw uses the new values.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a rounded rectangle, with an optional thin border along its edge.
 */
public class NearRoundImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean hasBorder;
    private int radius;

    public NearRoundImageView(Context context) {
        this(context, null);
    }

    public NearRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Half the density with a floor of 1 px: 1.5 px at density 3, 1 px at density 1.5.
        borderPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density / 2));
        borderPaint.setColor(0x1A000000);
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    /** Corner radius in px. */
    public void setBorderRectRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        if (radius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip is saved and restored around the image alone, so the border drawn below is
            // not clipped.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
        if (hasBorder) {
            // Insetting by half the stroke keeps the whole line inside the view; rect is reset at
            // the start of each onDraw, so the inset never builds up.
            float inset = borderPaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
