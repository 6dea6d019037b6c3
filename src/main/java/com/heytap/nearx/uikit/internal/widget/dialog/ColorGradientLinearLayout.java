/*
 * Paints the panel's background itself in onDraw instead of using a background drawable: a rounded
 * rectangle inside the padding, filled with a settable colour (white by default). If a theme
 * colour with non-zero alpha is set, the same shape is painted again with a vertical gradient of
 * that colour. The setters store a value and invalidate, so changes show on the next draw; the
 * shadow setter changes the elevation instead.
 */
package com.heytap.nearx.uikit.internal.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dialog's panel: draws its own rounded background, with every corner rounded (a centred
 * dialog) or only the top ones (a dialog resting on the bottom edge), an optional shadow, and an
 * optional theme colour that tints the top of the panel and fades out downwards.
 */
public class ColorGradientLinearLayout extends LinearLayout {

    public static final int CORNER_STYLE_ALL = 0;
    public static final int CORNER_STYLE_TOP = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int radius;
    private int cornerStyle = CORNER_STYLE_ALL;
    private boolean hasShadow;
    private final Paint themePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int themeColor = Color.TRANSPARENT;

    public ColorGradientLinearLayout(Context context) {
        this(context, null);
    }

    public ColorGradientLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGradientLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        // LinearLayout normally skips onDraw; without this the background would never be painted.
        setWillNotDraw(false);
    }

    public void setCustomBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setThemeColor(int color) {
        themeColor = color;
        invalidate();
    }

    public void setBackgroundRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
        // 8dp in pixels, e.g. 24px at density 3; 0 removes the shadow.
        setElevation(hasShadow ? 8 * getResources().getDisplayMetrics().density : 0);
    }

    public void setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float r = radius;
        // Radii go top-left, top-right, bottom-right, bottom-left, two values each, so the top
        // style leaves only the bottom corners square.
        float bottom = cornerStyle == CORNER_STYLE_TOP ? 0 : r;
        path.reset();
        path.addRoundRect(rect, new float[]{r, r, r, r, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        if (Color.alpha(themeColor) != 0) {
            // The gradient runs from the theme colour's RGB at alpha 0x33 at the top edge to
            // transparent a third of the way down, e.g. over the top 100px of a 300px rect; CLAMP
            // keeps everything below that transparent.
            themePaint.setShader(new LinearGradient(0, rect.top, 0, rect.top + rect.height() / 3,
                    Color.argb(0x33, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)),
                    Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawPath(path, themePaint);
        }
        super.onDraw(canvas);
    }
}
