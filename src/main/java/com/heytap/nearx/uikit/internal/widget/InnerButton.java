package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Base of the kit's buttons: the paint their backgrounds and outlines are drawn with, the corner
 * radius, and the colours of the drawable and of the disabled state.
 */
public class InnerButton extends AppCompatButton {

    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int drawableColor;
    private int disabledColor;
    private boolean autoSetTextColor = true;
    private boolean hyperBlurEnable = true;
    private boolean defaultBackground;

    public InnerButton(Context context) {
        this(context, null);
    }

    public InnerButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public InnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 14dp corners by default.
        radius = 14 * context.getResources().getDisplayMetrics().density;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public int getDrawableColor() {
        return drawableColor;
    }

    public void setDrawableColor(int drawableColor) {
        this.drawableColor = drawableColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    /** Whether the text colour follows the drawable colour (set by the button styles). */
    public void setMIsAutoSetTextColor(boolean autoSetTextColor) {
        this.autoSetTextColor = autoSetTextColor;
        if (autoSetTextColor && drawableColor != 0) {
            setTextColor(drawableColor);
        }
    }

    public boolean isAutoSetTextColor() {
        return autoSetTextColor;
    }

    public boolean isHyperBlurEnable() {
        return hyperBlurEnable;
    }

    public void setHyperBlurEnable(boolean hyperBlurEnable) {
        this.hyperBlurEnable = hyperBlurEnable;
    }

    /** True keeps the system background and draws no fill of its own. */
    public void useDefaultBackground(boolean useDefault) {
        this.defaultBackground = useDefault;
        invalidate();
    }

    public boolean isDefaultBackground() {
        return defaultBackground;
    }
}
