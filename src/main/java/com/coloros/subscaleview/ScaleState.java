/*
 * Immutable snapshot of a scale, a center point and an int state. The center is kept as two
 * floats, since PointF is not Serializable, and getCenter builds a new PointF on each call so
 * callers cannot change the stored values.
 */
package com.coloros.subscaleview;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ScaleState implements Serializable {
    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int state;

    public ScaleState(float scale, @NonNull PointF center, int state) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.state = state;
    }

    @NonNull
    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getState() {
        return state;
    }

    public float getScale() {
        return scale;
    }
}
