/*
 * Draws a load button in layers: a pill-shaped track, then the same pill clipped to the progress
 * fraction from the left, then an optional click circle, a dark overlay and centred text.
 * Animation values are written from outside through the static setters. Those setters only assign
 * fields, so whoever drives them must redraw the view. resetAnimationState restores the resting
 * values and invalidates. Progress and max come from the base class.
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
 * A load button: a rounded pill that fills from the start edge with the progress, with its text
 * (e.g. "45%" or "Pause") centred on it. The press animation shrinks it (narrow x/y, font scale)
 * and darkens it (brightness); the circle values draw the ripple circle of the click.
 */
public class NearInstallLoadProgress extends NearLoadProgress {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CharSequence text;
    private float textSize;
    /**
     * Inset in pixels of the pill's left and right edges from the view's; 0 fills the full width.
     */
    private int narrowX;
    private int narrowY;
    /**
     * Multiplies the base text size when drawing; 1 is the normal size.
     */
    private float narrowFontScale = 1f;
    /**
     * At 1 no overlay is drawn; lower values darken the pill more.
     */
    private float brightness = 1f;
    private float circleRadius;
    /**
     * The click circle is drawn with the larger of the in and out alphas.
     */
    private int circleInAlpha;
    private int circleOutAlpha;

    public NearInstallLoadProgress(Context context) {
        this(context, null);
    }

    public NearInstallLoadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NearInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0xFF2D7DF6);
        progressPaint.setColor(color);
        trackPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
        circlePaint.setColor(color);
        // Fourteen scaled pixels follow the user's font scale. Keeping this base separately means
        // narrowFontScale always multiplies it, not the last size drawn.
        textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * This and the other static setters store the value without calling invalidate.
     */
    static void setNarrowX(NearInstallLoadProgress view, int narrowX) {
        view.narrowX = narrowX;
    }

    static void setNarrowY(NearInstallLoadProgress view, int narrowY) {
        view.narrowY = narrowY;
    }

    static void setNarrowFontScale(NearInstallLoadProgress view, float scale) {
        view.narrowFontScale = scale;
    }

    static void setBrightness(NearInstallLoadProgress view, float brightness) {
        view.brightness = brightness;
    }

    static void setCircleRadius(NearInstallLoadProgress view, float radius) {
        view.circleRadius = radius;
    }

    static void setCircleInAlpha(NearInstallLoadProgress view, int alpha) {
        view.circleInAlpha = alpha;
    }

    static void setCircleOutAlpha(NearInstallLoadProgress view, int alpha) {
        view.circleOutAlpha = alpha;
    }

    /** Back to the resting look: full size, full brightness, no click circle. */
    static void resetAnimationState(NearInstallLoadProgress view) {
        view.narrowX = 0;
        view.narrowY = 0;
        view.narrowFontScale = 1f;
        view.brightness = 1f;
        view.circleRadius = 0f;
        view.circleInAlpha = 0;
        view.circleOutAlpha = 0;
        view.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(narrowX, narrowY, getWidth() - narrowX, getHeight() - narrowY);
        // A corner radius of half the height makes both ends full semicircles.
        float radius = rect.height() / 2;
        // The saved count lets the progress clip be undone, so the circle, overlay and text draw
        // over the whole pill.
        int save = canvas.save();
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float fraction = getMax() == 0 ? 0 : getProgress() / (float) getMax();
        if (fraction > 0) {
            // Clipping to the left fraction keeps the fill's rounded left end. At 45 of 100 on a
            // 200 pixel wide pill, the fill stops 90 pixels from its left edge.
            canvas.clipRect(rect.left, rect.top, rect.left + rect.width() * fraction, rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
        canvas.restoreToCount(save);
        if (circleRadius > 0) {
            circlePaint.setAlpha(Math.max(circleInAlpha, circleOutAlpha));
            canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius, circlePaint);
        }
        if (brightness < 1f) {
            // The overlay is black with alpha (1 - brightness) × 255; brightness 0.5 gives alpha
            // 127.
            dimPaint.setColor(((int) ((1f - brightness) * 255) << 24));
            canvas.drawRoundRect(rect, radius, radius, dimPaint);
        }
        if (text != null) {
            textPaint.setTextSize(textSize * narrowFontScale);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically;
            // ascent is negative, so the baseline lands below the centre.
            float y = rect.centerY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text.toString(), rect.centerX(), y, textPaint);
        }
    }
}
