package com.heytap.nearx.uikit.internal.utils.blur;

import android.graphics.Bitmap;

/**
 * A blurred frame and the factor it was scaled down by.
 */
public class FrameHolder {

    private Bitmap bitmap;
    private int scale;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
