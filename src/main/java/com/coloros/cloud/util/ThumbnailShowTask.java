/*
 * Runs on the main thread after ThumbnailLoadTask, loading the decoded bitmap, which may be null,
 * into the owner's ImageView through its Glide builder.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;

class ThumbnailShowTask implements Runnable {
    final Bitmap bitmap;
    final ThumbnailLoadTask owner;

    ThumbnailShowTask(ThumbnailLoadTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.requestBuilder.loadBitmap(bitmap).into(owner.imageView);
    }
}
