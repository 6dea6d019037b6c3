/*
 * Parcelable creator that rebuilds a SharedAlbumEntity through its Parcel constructor and
 * allocates typed arrays of the requested size when lists are unparceled.
 */
package com.coloros.cloud.share.album.db;

import android.os.Parcel;
import android.os.Parcelable;

final class SharedAlbumEntityCreator implements Parcelable.Creator<SharedAlbumEntity> {
    SharedAlbumEntityCreator() {
    }

    @Override
    public SharedAlbumEntity createFromParcel(Parcel in) {
        return new SharedAlbumEntity(in);
    }

    @Override
    public SharedAlbumEntity[] newArray(int size) {
        return new SharedAlbumEntity[size];
    }
}
