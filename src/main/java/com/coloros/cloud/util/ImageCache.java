package com.coloros.cloud.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's in-memory bitmap cache (thumbnails under "thumbnails_<name>", photos under their
 * name or url), sized to an eighth of the heap and counted in kilobytes.
 */
public final class ImageCache {
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };

    private ImageCache() {
    }

    public static LruCache<String, Bitmap> getInstance() {
        return CACHE;
    }

    public static LruCache<String, Bitmap> getCache() {
        return CACHE;
    }

    public static LruCache<String, Bitmap> getBitmapCache() {
        return CACHE;
    }

    public static Bitmap getBitmap(String name) {
        return name == null ? null : CACHE.get(name);
    }

    public static Bitmap getThumbnail(String key) {
        return key == null ? null : CACHE.get(key);
    }
}
