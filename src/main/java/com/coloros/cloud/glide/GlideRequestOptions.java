/*
 * Request options subclass. Its overrides call RequestOptions and cast the result to
 * GlideRequestOptions, but most declare the wider RequestOptions type, so a chain needs a cast to
 * get this type back. Of these overrides, only apply declares GlideRequestOptions. The class is
 * final and has only the implicit no-argument constructor. lock freezes the options, and autoClone
 * sends later changes to a copy.
 */
package com.coloros.cloud.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Returns this, not the superclass result. After locking, Glide rejects further changes with
     * an IllegalStateException unless autoClone is on.
     */
    @Override
    @SuppressWarnings("deprecation")
    @NonNull
    public RequestOptions lock() {
        super.lock();
        return this;
    }

    /**
     * The cast holds because Glide's option methods return this object, or a clone when autoClone
     * is on, and clone keeps the runtime class.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();

    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean diskCacheable) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(diskCacheable);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is a GlideRequestOptions. Glide also
     * clears the lock on it, so it can be changed even when the original is locked.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    public RequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * 0.25 on a 400×400 target decodes at 100×100.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    /**
     * This resource id and the drawable set by the override above clear each other, so the last
     * call wins.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@DrawableRes int id) {
        return (GlideRequestOptions) super.placeholder(id);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Width and height in pixels; Glide uses them in place of the target view's measured size.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public <Y> RequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Declares the narrow return type, unlike the other overrides, so a chain started here keeps
     * GlideRequestOptions.
     */
    @Override
    @SuppressWarnings("deprecation")
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * Locks these options; each later change is made on a clone that is returned, leaving this
     * instance as it was.
     */
    @Override
    @SuppressWarnings("deprecation")
    @NonNull
    public RequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
