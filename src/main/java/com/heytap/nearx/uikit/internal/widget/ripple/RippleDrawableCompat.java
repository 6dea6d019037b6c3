package com.heytap.nearx.uikit.internal.widget.ripple;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * A ripple whose colour strength can be set apart from its colour: setRippleAlpha scales the
 * alpha of every colour of the ripple's colour list.
 */
public class RippleDrawableCompat extends RippleDrawable {

    private final ColorStateList baseColor;

    public RippleDrawableCompat(ColorStateList color, Drawable content, Drawable mask) {
        super(color, content, mask);
        this.baseColor = color;
    }

    /** Ripple opacity from 0 (invisible) to 1 (the colour's own alpha). */
    public void setRippleAlpha(float alpha) {
        int base = baseColor.getDefaultColor();
        int a = Math.round((base >>> 24) * Math.max(0f, Math.min(1f, alpha)));
        setColor(baseColor.withAlpha(a));
    }

    /** Opacity from 0 to 1 of the drawable under the ripple (its first layer). */
    public void setMaskAlpha(float alpha) {
        if (getNumberOfLayers() > 0) {
            getDrawable(0).setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, alpha))));
        }
    }
}
