/*
 * Main-thread half of ShareThumbnailLoadTask. It passes the decoded bitmap, possibly null, to the
 * owner's Glide request builder and loads it into the owner's ImageView.
 */
package com.coloros.cloud.util;

import android.graphics.Bitmap;

class ShareThumbnailShowTask implements Runnable {
    final Bitmap bitmap;
    final ShareThumbnailLoadTask owner;

    ShareThumbnailShowTask(ShareThumbnailLoadTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.requestBuilder.loadBitmap(bitmap).into(owner.imageView);
    }
}
