package com.heytap.nearx.uikit.internal.utils.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap.
 */
public interface Blurrer {
    /** The blurred frame; it may be a bitmap the blurrer reuses for the next frame. */
    Bitmap blur(Bitmap frame, boolean hasAlpha, int radius);

    /** Frees what the blurrer holds. */
    void destroy();
}
