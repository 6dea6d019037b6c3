package com.coloros.cloud.agent.gallery.db;

import android.content.Context;
import android.database.Cursor;

/**
 * Small lookups on the local gallery table (images of the ocloudgallery provider).
 */
public class GalleryDbHelper {
    private GalleryDbHelper() {
    }

    /** Date taken (ms) of the image with this global id, 0 when there is none. */
    public static long queryDateTaken(Context context, String globalId) {
        try (Cursor cursor = GalleryProviderUtils.queryImages(context, null, new String[] {"_data_taken"},
                "_global_id = ?", new String[] {globalId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return 0L;
    }
}
