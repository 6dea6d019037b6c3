/*
 * Glide request listener that copies a loaded bitmap into ImageCache under its URL. Both callbacks
 * return false, so Glide still passes the result or the failure on to the target as usual.
 */
package com.coloros.cloud.activity;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.coloros.cloud.util.ImageCache;

class GlideBitmapCacheListener implements RequestListener<Bitmap> {
    final String url;

    GlideBitmapCacheListener(AlbumDetailActivity.AlbumAdapter adapter, String url) {
        this.url = url;
    }

    @Override
    public boolean onResourceReady(
            Bitmap bitmap,
            Object model,
            Target<Bitmap> target,
            DataSource dataSource,
            boolean isFirstResource) {
        // Only a result whose model equals the stored URL is cached, so a bitmap for another model
        // is never filed under this key.
        if (model != null && model.equals(url)) {
            if (bitmap != null) {
                ImageCache.getInstance().put(url, bitmap);
            }
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
