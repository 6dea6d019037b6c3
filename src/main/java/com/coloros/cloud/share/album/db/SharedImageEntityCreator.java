/*
 * Parcelable creator for SharedImageEntity: createFromParcel delegates to the entity's Parcel
 * constructor, and newArray returns an array of the given length for bulk unparceling.
 */
package com.coloros.cloud.share.album.db;

import android.os.Parcel;
import android.os.Parcelable;

final class SharedImageEntityCreator implements Parcelable.Creator<SharedImageEntity> {
    SharedImageEntityCreator() {
    }

    @Override
    public SharedImageEntity createFromParcel(Parcel in) {
        SharedImageEntity img = new SharedImageEntity(in);
        return img;
    }

    @Override
    public SharedImageEntity[] newArray(int size) {
        return new SharedImageEntity[size];
    }
}
