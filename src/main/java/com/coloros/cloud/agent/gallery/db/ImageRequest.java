/*
 * Thumbnail request holding the context and image file that ThumbLoadRunnable casts to and passes
 * to processImageThumb.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.Context;

final class ImageRequest extends ThumbRequest {
    final Context context;
    final ImageFile imageFile;

    ImageRequest(Context context, ImageFile imageFile) {
        this.context = context;
        this.imageFile = imageFile;
    }
}
