/*
 * Draws a progress ring in the square set by the smaller side of the view. A faint full oval
 * serves as the track, and an arc starting at the top sweeps in proportion to progress over max.
 * Both use a stroke two density-independent pixels wide, coloured from the theme's control tint,
 * with a fallback colour.
 */
package com.heytap.nearx.uikit.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.ThemeColorUtils;

/**
 * A ring that fills clockwise from the top with the progress.
 */
public class NearCircleProgressBar extends NearLoadProgress {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public NearCircleProgressBar(Context context) {
        this(context, null);
    }

    public NearCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        int color = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0xFF2D7DF6);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // The track keeps the tint's RGB but replaces its alpha with 0x33, so it is a faint
        // version of the progress colour.
        trackPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps give both ends of the arc rounded tips.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Insetting by the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view; the square is anchored at the top-left corner.
        rect.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(rect, trackPaint);
        // Progress maps to degrees: 25 of 100 gives 90, a quarter ring.
        float sweep = getMax() == 0 ? 0 : 360f * getProgress() / getMax();
        // A start of -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(rect, -90, sweep, false, progressPaint);
    }
}
