/*
 * Parcelable creator that rebuilds an ImageFile through its Parcel constructor and allocates
 * ImageFile arrays of the requested size.
 */
package com.coloros.cloud.agent.gallery.db;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageFileCreator implements Parcelable.Creator {
    ImageFileCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new ImageFile(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ImageFile[size];
    }
}
