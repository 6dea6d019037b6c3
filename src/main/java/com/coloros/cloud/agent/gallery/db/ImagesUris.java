package com.coloros.cloud.agent.gallery.db;

import android.net.Uri;

public final class ImagesUris implements ImagesContract, MediaContract {
    public static final Uri imagesUri;

    static {
        // Only the external-volume URI is kept; the internal one is built and dropped.
        buildImagesUri("internal");
        imagesUri = buildImagesUri("external");
    }

    public static Uri buildImagesUri(String volume_name) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("content://");
        stringBuilder.append("ocloudgallery");
        stringBuilder.append("/");
        stringBuilder.append(volume_name);
        stringBuilder.append("/images");
        return Uri.parse(stringBuilder.toString());
    }
}
