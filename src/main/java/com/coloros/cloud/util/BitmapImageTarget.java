/*
 * Glide target that takes a loaded bitmap at its original size, shows it in the given ImageView,
 * and stores it in ImageCache under cacheKey so later lookups with that key can reuse it.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

final class BitmapImageTarget extends SimpleTarget {
    final String cacheKey;
    final ImageView imageView;

    BitmapImageTarget(ImageView imageView, String cacheKey) {
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.imageView = imageView;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onResourceReady(@NonNull Object resource, Transition transition) {
        // The cast assumes the request was built to deliver a Bitmap. Any other resource type
        // throws ClassCastException here.
        Bitmap cacheBitmap = (Bitmap) resource;
        this.imageView.setImageBitmap(cacheBitmap);
        ImageCache.getInstance().put(this.cacheKey, cacheBitmap);
        LogUtil2.debug("ShareAlbumUtils", "put cacheBitmap ");
    }
}
