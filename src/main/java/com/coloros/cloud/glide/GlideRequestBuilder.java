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

import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.d.e.i;
import com.bumptech.glide.m;
import com.bumptech.glide.o;
import com.bumptech.glide.p;

/**
 * Request builder whose methods delegate to the superclass and cast the result back to
 * GlideRequestBuilder. The named methods (setPlaceholder, loadUri and others) run the same
 * superclass calls as the one-letter overrides but return the narrowed type. Each cast requires
 * the superclass to return an instance of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends m implements Cloneable {

    GlideRequestBuilder(@NonNull e_2 glide, @NonNull o requestManager,
                        @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 D() {
        return (GlideRequestBuilder<TranscodeType>) super.D();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 E() {
        return (GlideRequestBuilder<TranscodeType>) super.E();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 F() {
        return (GlideRequestBuilder<TranscodeType>) super.F();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> enableOption() {

        // Goes through the overriding a(option, value) below, so the result is cast twice to the
        // same type.
        return (GlideRequestBuilder<TranscodeType>) a(i.b, Boolean.TRUE);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 b(boolean diskCachable) {
        return (GlideRequestBuilder<TranscodeType>) super.b(diskCachable);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> asTypedBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.e.g<TranscodeType> targetListener) {
        // Unlike addListener, this goes through b and returns the cast result of b rather than
        // this.
        return (GlideRequestBuilder<TranscodeType>) super.b(targetListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> a(@NonNull r strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> squareSize(int size) {
        // Width and height are equal: squareSize(100) calls a(100, 100).
        return (GlideRequestBuilder<TranscodeType>) a(size, size);
    }

    @SuppressWarnings("CheckResult")
    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult()
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull j priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@Nullable Drawable errorDrawable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(errorDrawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public m b(@Nullable Drawable errorDrawable) {
        return (GlideRequestBuilder<TranscodeType>) super.b(errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setPlaceholder(@Nullable Drawable placeholderDrawable) {
        // Same superclass call as the a(Drawable) override above; only the parameter name differs.
        return (GlideRequestBuilder<TranscodeType>) super.a(placeholderDrawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@DrawableRes int id) {
        return (GlideRequestBuilder<TranscodeType>) super.a(id);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setPlaceholderRes(@DrawableRes int resourceId) {
        // Same superclass call as the a(int) override above.
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.a(skip);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> setSkipMemory(boolean skipMemoryCache) {
        // Same superclass call as the a(boolean) override above.
        return (GlideRequestBuilder<TranscodeType>) super.a(skipMemoryCache);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.load.f format) {
        return (GlideRequestBuilder<TranscodeType>) super.a(format);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.load.i option,
                                      @NonNull Object value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull Class decodeClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(decodeClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull k downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.load.m transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Deprecated
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transforms(@NonNull com.bumptech.glide.load.m<Bitmap>... transformation) {
        // The whole array goes to the superclass in one call.
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }


    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    public m a_6(@NonNull com.bumptech.glide.e.a_2 options) {
        return (GlideRequestBuilder<TranscodeType>) super.a_6(options);
    }

    @SuppressWarnings("unchecked")
    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.e.a_2 options) {
        // Routes to a_6 rather than super.a, so both names run the same superclass code.
        return (GlideRequestBuilder<TranscodeType>) super.a_6(options);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull p<?, ? super TranscodeType> transitionOptions) {
        // Returns this whatever super.a returns, so callers always keep this builder.
        super.a(transitionOptions);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.e.g<TranscodeType> targetListener) {
        // Registers through a, while listener goes through b. This one returns this, not the
        // superclass result.
        super.a(targetListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public m a(@Nullable Object model) {
        // The model is passed unchanged, and this builder is returned rather than the superclass
        // result.
        super.a(model);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadBitmap(@Nullable Bitmap bitmap) {
        // Unlike loadString and loadUri, this returns the cast superclass result instead of this.
        return (GlideRequestBuilder<TranscodeType>) super.a(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String string) {
        // Returns this whatever super.a returns; a null string is passed through unchanged.
        super.a(string);
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        super.a(uri);
        return this;
    }

}
