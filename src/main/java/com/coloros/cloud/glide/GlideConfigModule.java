/*
 * Configures the app-wide Glide instance. It sets a 200 MiB disk cache in the app's internal cache
 * directory and makes the memory cache and bitmap pool 20% larger than Glide's computed defaults.
 * URL images get an OkHttp-backed loader, and scanning the manifest for modules is turned off.
 */
package com.coloros.cloud.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class GlideConfigModule extends AppGlideModule {
    /**
     * 209715200 bytes is 200 × 1024 × 1024, or 200 MiB, kept under the image_manager_disk_cache
     * folder.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //内部存储空间
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache", 209715200L));

        //内存
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Worked example: a default of 50,000,000 bytes becomes (int)(50,000,000 × 1.2) =
        // 60,000,000; the cast drops any fraction.
        builder.setMemoryCache(
                new LruResourceCache((int) (defaultMemoryCacheSize * 1.2F)));
        builder.setBitmapPool(
                new LruBitmapPool((int) (defaultBitmapPoolSize * 1.2F)));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Network images load through the app's OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory());
    }

    /**
     * Returning false stops Glide from reading GlideModule entries from AndroidManifest, so only
     * this module's settings apply.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
