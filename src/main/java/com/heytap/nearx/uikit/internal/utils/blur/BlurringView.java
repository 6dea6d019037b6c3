/*
 * Renders a blurred copy of another view behind a host view. setBlurredView picks the content view
 * and registers a pre-draw listener on it. draw then redraws that view into a downsampled bitmap,
 * blurs it with the blurrer, post-processes it through the shared SyncTask, paints it scaled back
 * up under an overlay color, and hands the result to any blur listeners. The scaled bitmap and
 * canvas persist between draws. release unregisters the listener and frees the bitmaps.
 */
package com.heytap.nearx.uikit.internal.utils.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.heytap.nearx.uikit.R;

import java.util.ArrayList;

/**
 * 模糊绘制辅助类
 */
public class BlurringView implements SyncDebugConfig {
  View hostView;
  View contentView; //需要模糊的View
  private Blurrer       blurrer;
  private BlurConfig       config;
  /**
   * When non-empty, draw sizes the scaled bitmap to the whole content view; when empty, only to
   * the cornerRadius band.
   */
  private ArrayList<BlurListener> listeners = new ArrayList<BlurListener>();
  private FrameHolder frameHolder = new FrameHolder();

  private Canvas scaledCanvas;
  private Bitmap scaledBitmap;
  private int    lastWidth;
  private int    lastHeight;

  private int blurRadius = 1;

  final ViewTreeObserver.OnPreDrawListener preDrawListener = new ContentPreDrawListener(this);

  //获取模糊View背景，进行偏移、取样、模糊
  public BlurringView(View hostView) {
    this.hostView = hostView;
    // The defaults are blur radius 16, downsampling by 10 and process level 4, with the overlay
    // taken from the cover color resource.
    BlurConfig.Builder builder = new BlurConfig.Builder();
    builder.setRadius(16);
    builder.setDownsampleFactor(10);
    builder.setOverlayColor(hostView.getResources().getColor(R.color.NXblur_cover_color));
    builder.setProcessLevel(4);
    config = builder.build();
    blurrer = new DefaultBlurrer(this.hostView.getContext(), config);
  }

  public BlurConfig getConfig() {
    return config;
  }

  public void setConfig(BlurConfig config) {
    this.config = config;
    // Dropping the bitmap forces draw to rebuild the bitmap and canvas, so a changed downsample
    // factor takes effect on the next frame.
    scaledBitmap = null;
    if (hostView != null) {
      hostView.invalidate();
    }
  }

  /**
   *
   * @param canvas
   * @param cornerRadius 未注册监听时，需要模糊的区域高度。
   */
  public void draw(Canvas canvas, int cornerRadius) {
    if (contentView != null) {
      // 计算采样比例的processing bitmap
      final int width = contentView.getWidth();
      final int height = contentView.getHeight();
      boolean isCreateSuccess = true;
      // The bitmap and canvas are rebuilt only on a size change or when none exists; otherwise the
      // previous ones are reused.
      if (width != lastWidth || height != lastHeight || scaledBitmap == null) {
        lastWidth = width;
        lastHeight = height;
        //模糊view高度除以采样比例取整，确定了模糊图上的高度单位
        final int radius = config.getDownsampleFactor();
        // This is integer division: a 1080x500 view with factor 10 gives 108 by 50, and the height
        // then becomes 51.
        int scaledWidth = width / radius;
        int scaledHeight = height / radius;
        // 匹配高度的情况
        scaledHeight += 1;
        if (scaledBitmap == null || scaledBitmap.isRecycled() || scaledWidth != scaledBitmap.getWidth() || scaledHeight != scaledBitmap.getHeight()) {
          if (scaledWidth <= 0 || scaledHeight <= 0
              || radius == 0) {
            isCreateSuccess = false;
          } else if (cornerRadius / radius == 0) {
            isCreateSuccess = false;
          } else if (listeners.size() > 0) {
            scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
          } else {
            if (cornerRadius % radius == 0) {
              scaledBitmap = Bitmap.createBitmap(scaledWidth, cornerRadius / radius, Bitmap.Config.ARGB_8888);
            } else {
              scaledBitmap = Bitmap.createBitmap(scaledWidth, cornerRadius / radius + 1, Bitmap.Config.ARGB_8888);
            }
          }
          if (scaledBitmap == null) {
            isCreateSuccess = false;
          }
        }
        if (isCreateSuccess) {
          scaledCanvas = new Canvas(scaledBitmap);
          scaledCanvas.scale(1 / (float) radius, 1 / (float) radius);
        }
      }
      if (isCreateSuccess) {
        // The reused bitmap is cleared to the content's solid background color, or to white when
        // that color is transparent or not a plain color, which also wipes the previous frame.
        if (contentView.getBackground() != null && contentView.getBackground() instanceof ColorDrawable) {
          int color = ((ColorDrawable) contentView.getBackground()).getColor();
          if (color != Color.TRANSPARENT) {
            scaledBitmap.eraseColor(((ColorDrawable) contentView.getBackground()).getColor());
          } else {
            scaledBitmap.eraseColor(Color.WHITE);
          }
        } else {
          scaledBitmap.eraseColor(Color.WHITE);
        }
        // The save/restore pair keeps the scroll and translation offset from piling up across
        // frames on the reused canvas.
        scaledCanvas.save();
        //对canvas进行偏移。
        scaledCanvas.translate(-contentView.getScrollX(), -contentView.getScrollY() - contentView.getTranslationY());
        //将模糊的view的图片画在canvas上，相当于drawBitmap
        contentView.draw(scaledCanvas);
        //解除canvas的偏移
        scaledCanvas.restore();
        //将等比缩小图进行模糊
        Bitmap bitmap = blurrer.blur(scaledBitmap, true, blurRadius);
        // A null or recycled blur result ends the frame before anything reaches the host canvas or
        // the listeners.
        if (bitmap == null || bitmap.isRecycled()) {
          return;
        }
        //对模糊后的图片做进一步处理
        Bitmap b = SyncTask.getInstance().process(bitmap, config.getProcessLevel());
        if (b == null || b.isRecycled()) {
          return;
        }
        // 绘制View
        canvas.save();
        // The bitmap is shifted horizontally by the content's x only, then scaled up by the
        // factor, so a 108-pixel-wide blur covers 1080 pixels.
        canvas.translate(contentView.getX(), 0);
        canvas.scale(config.getDownsampleFactor(), config.getDownsampleFactor());
        canvas.drawBitmap(b, 0, 0, null);
        canvas.restore();
        // 添加遮罩
        canvas.drawColor(config.getOverlayColor());
        if (listeners == null || listeners.size() == 0) {
          return;
        }
        // 将模糊结果分发给监听者
        if (frameHolder != null) {
          // One frameHolder is reused for every frame and listener, carrying the processed bitmap
          // and the factor needed to scale it back up.
          frameHolder.setBitmap(b);
          frameHolder.setScale(config.getDownsampleFactor());
          for (BlurListener listener : listeners) {
            listener.onBlurFrame(frameHolder);
          }
        }
      }
    }
  }

  /**
   * Passing null invalidates the host and unregisters from the current content view; otherwise the
   * pre-draw listener moves from the old view to the new one.
   */
  public void setBlurredView(View blurredView) {
    if (blurredView == null) {
      if (hostView != null) {
        hostView.invalidate();
      }
      if (contentView != null && contentView.getViewTreeObserver().isAlive()) {
        contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
      }
      contentView = null;
      return;
    }
    View oldView = contentView;
    contentView = blurredView;
    blurredView.buildDrawingCache();
    if (oldView != null
        && oldView != blurredView
        && oldView.getViewTreeObserver().isAlive()) {
      oldView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
    if (contentView.getViewTreeObserver().isAlive()) {
      contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
  }

  public void release() {
    if (contentView != null && contentView.getViewTreeObserver().isAlive()) {
      contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
    if (listeners != null) {
      listeners.clear();
      listeners = null;
    }
    hostView = null;
    contentView = null;
    scaledCanvas = null;
    hostView = null;
    if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
      scaledBitmap.recycle();
      scaledBitmap = null;
    }
    if (frameHolder != null
        && frameHolder.getBitmap() != null
        && !frameHolder.getBitmap().isRecycled()) {
      frameHolder.getBitmap().recycle();
      frameHolder = null;
    }
    // This releases the SyncTask singleton, which every user of getInstance shares.
    SyncTask.getInstance().release();
  }
}
