package com.coloros.cloud.glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.e.h;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.m;

/**
 * Each override delegates to the superclass and casts the result back to GlideRequestOptions, so
 * chained calls keep this runtime type. Every cast requires the superclass to return an instance
 * of this class; anything else throws ClassCastException.
 */
public final class GlideRequestOptions extends h implements Cloneable {

    @Override
    @SuppressWarnings("deprecation")
    @NonNull
    public com.bumptech.glide.e.a_2 C() {
        // Unlike the other overrides, this returns this itself and ignores the superclass result.
        super.C();
        return this;
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 D() {
        // The declared return type stays the superclass type, so callers that need
        // GlideRequestOptions methods must cast again.
        return (GlideRequestOptions) super.D();

    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 E() {
        return (GlideRequestOptions) super.E();
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 F() {
        return (GlideRequestOptions) super.F();
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 b(boolean diskCacheable) {
        return (GlideRequestOptions) super.b(diskCacheable);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    public com.bumptech.glide.e.a_2 clone() {
        // The cast holds only if the superclass copy keeps the runtime class of this object.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull r strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull j priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@DrawableRes int id) {
        return (GlideRequestOptions) super.a(id);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.load.f format) {
        return (GlideRequestOptions) super.a(format);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull i option, @NonNull Object value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull Class decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull m transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@NonNull com.bumptech.glide.e.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    @SuppressWarnings("deprecation")
    @NonNull
    public com.bumptech.glide.e.a_2 a() {
        return (GlideRequestOptions) super.a();
    }
}
