package com.coloros.subscaleview;

import android.net.Uri;

/**
 * The image a SubsamplingScaleImageView shows: a content or file uri. externalOrientation true
 * means the rotation comes from the view's out orientation (media whose EXIF is not read), false
 * from the file's EXIF tag.
 */
public final class ImageSource {
    private final Uri uri;
    private boolean externalOrientation;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri);
    }

    public ImageSource setExternalOrientation(boolean external) {
        this.externalOrientation = external;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isExternalOrientation() {
        return externalOrientation;
    }
}
