package com.heytap.nearx.uikit.internal.widget;

import android.graphics.drawable.Drawable;

/**
 * What the loading indicator of a loading switch shows at a moment: its drawable and the scale,
 * alpha and rotation the animators set.
 */
public class LoadingState {

    private Drawable drawable;
    private float scale = 1.0f;
    private float alpha = 0.0f;
    private float rotation = 0.0f;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setLoadingDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
