package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.e.a.h;
import com.bumptech.glide.e.b.f;

/**
 * Shows a loaded bitmap and stores it in ImageCache under cacheKey so later loads can reuse it.
 */
final class BitmapImageTarget extends h {
    final String cacheKey;
    final ImageView imageView;

    BitmapImageTarget(ImageView imageView, String cacheKey) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.imageView = imageView;
        this.cacheKey = cacheKey;
    }

    @Override
    public void a(@NonNull Object resource, f transition) {
        // The request must load a Bitmap, because any other resource type fails this cast.
        Bitmap cacheBitmap = (Bitmap) resource;
        this.imageView.setImageBitmap(cacheBitmap);
        ImageCache.getInstance().put(this.cacheKey, cacheBitmap);
        LogUtil2.debug("ShareAlbumUtils", "put cacheBitmap ");
    }
}
