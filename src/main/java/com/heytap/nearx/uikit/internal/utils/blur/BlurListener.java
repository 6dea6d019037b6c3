package com.heytap.nearx.uikit.internal.utils.blur;

/**
 * Told of every blurred frame.
 */
public interface BlurListener {
    void onBlurFrame(FrameHolder frame);
}
