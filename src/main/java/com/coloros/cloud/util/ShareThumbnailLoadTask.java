/*
 * Background half of a two-step thumbnail load. run decodes the file, caches a usable bitmap under
 * thumbnails_ plus the name, and then hands the result to ShareThumbnailShowTask on the main
 * thread, which binds it through Glide. A null result is still handed over.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.coloros.cloud.developer.util.MainThreadUtils;
import com.coloros.cloud.glide.GlideRequestBuilder;

final class ShareThumbnailLoadTask implements Runnable {
    final ImageView imageView;
    final GlideRequestBuilder requestBuilder;
    final String thumbnailName;

    ShareThumbnailLoadTask(String thumbnailName, GlideRequestBuilder requestBuilder, ImageView imageView) {
        this.thumbnailName = thumbnailName;
        this.requestBuilder = requestBuilder;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The bounds are half of each screen side with integer division. For example, sides of
        // 1080 and 2400 give 540 and 1200.
        Bitmap bitmap = BitmapUtils.decodeBitmap(thumbnailName, DisplayUtils.getShortSide() / 2, DisplayUtils.getLongSide() / 2);

        // Null or recycled bitmaps are kept out of the cache, so a later cache hit never returns a
        // dead bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            ImageCache.getInstance().put("thumbnails_" + thumbnailName, bitmap);
        }

        MainThreadUtils.runOnMainThread(new ShareThumbnailShowTask(this, bitmap));
    }
}
