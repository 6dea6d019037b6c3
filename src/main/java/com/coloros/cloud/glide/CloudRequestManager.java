/*
 * Glide request manager whose builders are GlideRequestBuilder instances and whose stored options
 * are always GlideRequestOptions. The as() override is where builders are created. asDrawable,
 * asFile and loadDrawable call it directly. The casts in asGif and asBitmap rely on the superclass
 * building those through as() as well.
 */
package com.coloros.cloud.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class CloudRequestManager extends RequestManager {
    public CloudRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<GifDrawable> asGif() {
        return  (GlideRequestBuilder<GifDrawable>) super.asGif();
    }


    /**
     * Returns a File request builder that skips the memory cache.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> asFile() {
        // skipMemoryCacheOf(true) keeps loaded File results out of Glide's in-memory cache.
        return (GlideRequestBuilder<File>) as(File.class)
                .apply(RequestOptions.skipMemoryCacheOf(true));
    }


    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder made here carries this manager's glide and context, so the type-specific
        // methods all yield GlideRequestBuilder.
        return new GlideRequestBuilder<>(
                glide,
                this,
                resourceClass,
                context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) as(Drawable.class);
    }


        /**
         * Loads the given drawable through a Drawable request builder.
         *
         * @param drawable a drawable
         * @return an instance of GlideRequestBuilder
         */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) asDrawable().load(drawable);
    }


    /**
     * Options that are not already GlideRequestOptions are wrapped into GlideRequestOptions.
     *
     * @param options the request option to apply
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // A plain RequestOptions, for example one with centerCrop set, is copied into a new
        // GlideRequestOptions via apply(). The options stored on the manager therefore always have
        // the subclass type.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
