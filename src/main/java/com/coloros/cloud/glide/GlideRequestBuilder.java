/*
 * Chainable Glide request builder. Options such as crop mode, size, caching, priority and
 * placeholders are recorded by RequestBuilder, and the same builder type comes back so calls can
 * keep chaining. There are two return styles. Most methods hand back the cast superclass result.
 * transition, addListener, load(Object), loadString and loadUri drop that result and return this.
 */
package com.coloros.cloud.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose methods delegate to the superclass and cast the result back to
 * GlideRequestBuilder. The named methods (setPlaceholder, loadUri and others) run the same
 * superclass calls as the overrides but return the narrowed type. Each cast requires
 * the superclass to return an instance of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only classes in com.coloros.cloud.glide can construct it; all four
     * arguments go straight to RequestBuilder.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Unlike centerCrop, the optional variants are skipped for resource types with no matching
     * transformation instead of failing.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Sets GifOptions.DISABLE_ANIMATION to true, so a GIF loaded by this request is shown without
     * animation.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> enableOption() {

        // Goes through the overriding set(option, value) below, so the result is cast twice to the
        // same type.
        return (GlideRequestBuilder<TranscodeType>) set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
    }

    /**
     * When true, the load fails rather than fetching from the source if no cached copy exists.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean diskCachable) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(diskCachable);
    }

    /** The photo viewer's default for previews: the whole image fitted in the view. */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyDefaultOptions() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    /**
     * Applies centerCrop: the image is scaled to fill the target and the part that overflows is
     * cut off.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> asTypedBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * listener keeps only the given listener and replaces any added earlier, while addListener
     * appends to the list.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> targetListener) {
        // Unlike addListener, this goes through listener and returns its cast result rather than
        // this.
        return (GlideRequestBuilder<TranscodeType>) super.listener(targetListener);
    }

    /**
     * The strategy decides whether source data, transformed results, both or neither go to the 200
     * MiB disk cache set up in GlideConfigModule.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> squareSize(int size) {
        // Width and height are equal: squareSize(100) calls override(100, 100).
        return (GlideRequestBuilder<TranscodeType>) override(size, size);
    }

    /**
     * Object.clone keeps the runtime class, so the cast holds. The copy can be changed without
     * affecting the builder it came from.
     */
    @SuppressWarnings("CheckResult")
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Priority only affects the order in which queued loads start.
     */
    @Override
    @CheckResult()
    @NonNull
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Passes the drawable to super.placeholder, which shows it while the load is in progress.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@Nullable Drawable errorDrawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(errorDrawable);
    }

    /**
     * Uses the drawable itself as the model, so nothing is fetched, and Glide's load(Drawable)
     * turns disk caching off for this request.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Drawable errorDrawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setPlaceholder(@Nullable Drawable placeholderDrawable) {
        // Same superclass call as the placeholder(Drawable) override above; only the parameter name differs.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    /**
     * The drawable and resource-id placeholder settings clear each other, so whichever is called
     * last wins.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int id) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(id);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setPlaceholderRes(@DrawableRes int resourceId) {
        // Same superclass call as the placeholder(int) override above.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * true bypasses the memory cache enlarged in GlideConfigModule; the disk cache is still used
     * unless diskCacheStrategy says otherwise.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setSkipMemory(boolean skipMemoryCache) {
        // Same superclass call as the skipMemoryCache(boolean) override above.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Fixed decode size in pixels, used in place of the target's measured size; squareSize
     * forwards here with equal sides.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * DecodeFormat picks the bitmap config: a 100×100 image takes 20,000 bytes with PREFER_RGB_565
     * against 40,000 with ARGB_8888.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * Stores one typed option; a second call with the same option overwrites the earlier value.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option,
                                      @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * Limits which resource class the request decodes to.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    /**
     * Decides how the source is scaled down toward the target size while decoding.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * A single custom bitmap transformation; transforms below takes several, applied in order.
     */
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    @Deprecated
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transforms(transformation);
    }


    /**
     * Merges the given options into this request: only the settings explicitly set on options
     * overwrite those already here.
     */
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Returns this whatever super.transition returns, so callers always keep this builder.
        super.transition(transitionOptions);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> targetListener) {
        // Registers through addListener, while listener goes through listener. This one returns
        // this, not the superclass result.
        super.addListener(targetListener);
        return this;
    }

    /**
     * The model may be a URL, Uri, File, resource id or any type with a registered loader; URL
     * models go through the OkHttp loader from GlideConfigModule.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    /**
     * Like load(Drawable), the Bitmap is used as is, and Glide turns disk caching off for it.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String string) {
        // Returns this whatever super.load returns; a null string is passed through unchanged.
        super.load(string);
        return this;
    }

    /**
     * Same chaining style as loadString: the superclass result is dropped and this builder comes
     * back.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

}
