package com.coloros.cloud.image.loader;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

/**
 * Loads local pictures of the cloud disk into image views through a prepared Glide request
 * (placeholder, transformations and transition are set by the caller). Where the caller has a
 * content uri of the file it is loaded instead of the path.
 */
public final class GlideImageLoader {
    private GlideImageLoader() {
    }

    public static <T> void loadImage(RequestBuilder<T> builder, String path, Uri uri, ImageView imageView) {
        if (uri != null) {
            builder.load(uri).into(imageView);
        } else {
            builder.load(path).into(imageView);
        }
    }

    /**
     * Loads the file at path, decoded at size x size pixels.
     */
    public static <T> void loadImage(RequestBuilder<T> builder, String path, ImageView imageView, int size) {
        builder.override(size, size).load(path).into(imageView);
    }

    /**
     * Same as loadImage: the local file, or its uri when there is one.
     */
    public static <T> void loadLocalImage(RequestBuilder<T> builder, String path, Uri uri, ImageView imageView) {
        loadImage(builder, path, uri, imageView);
    }

    public static <T> void loadInto(RequestBuilder<T> builder, String path, ImageView imageView) {
        builder.load(path).into(imageView);
    }

    /**
     * With centerCrop the picture is cropped to fill the view, as the small grid thumbnails are.
     */
    public static <T> void loadInto(RequestBuilder<T> builder, String path, ImageView imageView, boolean centerCrop) {
        if (centerCrop) {
            builder = builder.centerCrop();
        }
        builder.load(path).into(imageView);
    }
}
