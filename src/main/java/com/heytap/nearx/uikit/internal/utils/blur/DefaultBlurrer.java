/*
 * Picks its blur path once, in the constructor, and keeps it for the object's life. The software
 * path writes into one output bitmap that is kept and reused across frames.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The blurrer a blur view uses: RenderScript's blur where the device has RenderScript, a software
 * box blur where it has not.
 */
class DefaultBlurrer extends CacheManager {

    private Blurrer renderScript;
    private Bitmap output;

    DefaultBlurrer(Context context, BlurConfig config) {
        super(config);
        try {
            // Any Throwable from creating RenderScriptBlurrer, errors included, leaves this
            // instance on the software path for good.
            renderScript = new RenderScriptBlurrer(context, config);
        } catch (Throwable noRenderScript) {
            renderScript = null;
        }
    }

    @Override
    public Bitmap blur(Bitmap frame, boolean hasAlpha, int radius) {
        if (renderScript != null) {
            return renderScript.blur(frame, hasAlpha, radius);
        }
        // Recreated only when the frame size changes, so callers get the same bitmap back frame
        // after frame.
        if (output == null || output.getWidth() != frame.getWidth() || output.getHeight() != frame.getHeight()) {
            output = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // This path uses the config radius, not the argument: it clamps to 1..25, then divides by
        // 4 and adds 1. Radius 16 gives 5, radius 25 gives 7 and radius 1 gives 1.
        BoxBlur.blur(frame, output, Math.max(1, Math.min(config.getRadius(), 25)) / 4 + 1);
        return output;
    }

    @Override
    public void destroy() {
        if (renderScript != null) {
            renderScript.destroy();
        }
    }
}
