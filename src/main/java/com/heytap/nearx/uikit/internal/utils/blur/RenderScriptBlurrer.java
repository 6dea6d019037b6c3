/*
 * Gaussian-blurs bitmaps with RenderScript's intrinsic blur. Each call copies the input into an
 * allocation, runs the blur with the config's radius into an output allocation, and copies that
 * into an output bitmap cached by size; the allocations are reused while the size stays the same.
 * A lock shared with destroy keeps teardown from overlapping a blur, and once destroyed, the input
 * is returned unblurred.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.HashMap;

/**
 *
 * RenderScriptBlurrer 用于高斯模糊
 */
class RenderScriptBlurrer extends CacheManager {

  private static final String TAG = RenderScriptBlurrer.class.getSimpleName();
  private final        Object lock = new Object();

  private final RenderScript renderScript;
  private final ScriptIntrinsicBlur blurScript;
  private Allocation inputAllocation;
  private Allocation outputAllocation;
  private Bitmap outputBitmap;
  private int lastWidth;
  private int lastHeight;
  private boolean destroyed;
  /**
   * The cache is keyed by height alone; a hit counts only when the width matches too, otherwise
   * the entry is replaced.
   */
  private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

  public RenderScriptBlurrer(Context context, BlurConfig config) {
    super(config);
    renderScript = RenderScript.create(context);
    blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
  }

  /**
   * Both extra arguments are ignored; only the config radius affects the result.
   */
  @Override
  public Bitmap blur(Bitmap frame, boolean hasAlpha, int hasValue) {
    return blurBitmap(frame);
  }

  @Override
  public void destroy() {
    // Pending tasks are cancelled outside the lock, while the RenderScript objects are destroyed
    // inside it so that no blur is in progress.
    for (AsyncTask task : tasks) {
      task.cancel(true);
    }
    tasks.clear();
    synchronized (lock) {
      destroyed = true;
      if (renderScript != null) {
        renderScript.destroy();
      }
      if (blurScript != null) {
        blurScript.destroy();
      }
      if (inputAllocation != null) {
        inputAllocation.destroy();
        inputAllocation = null;
      }
      if (outputAllocation != null) {
        outputAllocation.destroy();
        outputAllocation = null;
      }
    }
  }

  private Bitmap blurBitmap(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    Bitmap cachedBitmap = bitmapCache.get(height);
    // The returned bitmap is shared, so blurring another frame of the same size overwrites the
    // previous result.
    if (cachedBitmap != null && cachedBitmap.getWidth() == width && cachedBitmap.getHeight() == height) {
      outputBitmap = cachedBitmap;
    } else {
      outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmapCache.put(height, outputBitmap);
    }
    synchronized (lock) {
      if (destroyed) {
        return bitmap;
      }
      // The allocations are sized to the bitmap, so any size change rebuilds both.
      if (inputAllocation == null || lastWidth != width || lastHeight != height) {
        lastWidth = width;
        lastHeight = height;
        if (inputAllocation != null) {
          inputAllocation.destroy();
          inputAllocation = null;
        }
        if (outputAllocation != null) {
          outputAllocation.destroy();
          outputAllocation = null;
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap,
            Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
      }
      inputAllocation.copyFrom(bitmap);
      // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
      blurScript.setRadius(config.getRadius());
      blurScript.setInput(inputAllocation);
      blurScript.forEach(outputAllocation);
      outputAllocation.copyTo(outputBitmap);
      return outputBitmap;
    }
  }

}
