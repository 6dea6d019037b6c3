package com.coloros.cloud.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.b.b.h;
import com.bumptech.glide.load.b.b.j;

public class GlideConfigModule extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(@NonNull Context context, @NonNull f_2 builder) {
        //内部存储空间
        builder.a(new com.bumptech.glide.load.b.b.g(context, "image_manager_disk_cache", 209715200L));

        //内存
        j calculator = new j.a_2(context)
                .a();

        int defaultMemoryCacheSize = calculator.c();
        int defaultBitmapPoolSize = calculator.b();

        // Both defaults are scaled by 1.2 and truncated to int. For example, a
        // defaultMemoryCacheSize of 10,000,000 becomes 12,000,000.
        builder.a(
                new h((int) (defaultMemoryCacheSize * 1.2F)));
        builder.a(
                new com.bumptech.glide.load.b.a.j((int) (defaultBitmapPoolSize * 1.2F)));
    }

    @Override
    public boolean a() {
        return false;
    }
}
