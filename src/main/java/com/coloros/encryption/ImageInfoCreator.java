/*
 * Rebuilds ImageInfo objects from a Parcel and allocates typed ImageInfo arrays for Android's
 * Parcelable unmarshalling.
 */
package com.coloros.encryption;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new ImageInfo(parcel);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new ImageInfo[size];
    }
}
