/*
 * Decodes a thumbnail file off the main thread at half the screen's short and long sides. It
 * caches the bitmap under thumbnails_ plus the file name when it is usable, then queues
 * ThumbnailShowTask on the main thread to bind it via Glide. The show task runs even when decoding
 * returned null.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.coloros.cloud.developer.util.MainThreadUtils;
import com.coloros.cloud.glide.GlideRequestBuilder;

final class ThumbnailLoadTask implements Runnable {
    final ImageView imageView;
    final GlideRequestBuilder requestBuilder;
    final String thumbnailName;

    ThumbnailLoadTask(String thumbnailName, GlideRequestBuilder requestBuilder, ImageView imageView) {
        this.thumbnailName = thumbnailName;
        this.requestBuilder = requestBuilder;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapUtils.decodeBitmap(thumbnailName, DisplayUtils.getShortSide() / 2, DisplayUtils.getLongSide() / 2);

        if (bitmap != null && !bitmap.isRecycled()) {
            ImageCache.getInstance().put("thumbnails_" + thumbnailName, bitmap);
        }

        MainThreadUtils.runOnMainThread(new ThumbnailShowTask(this, bitmap));
    }
}
