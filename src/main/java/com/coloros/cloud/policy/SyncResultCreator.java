/*
 * Rebuilds a SyncResult from a Parcel by passing the parcel and a null second argument to its
 * constructor, and allocates SyncResult arrays of the requested size.
 */
package com.coloros.cloud.policy;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable creator for SyncResult. */
final class SyncResultCreator implements Parcelable.Creator<SyncResult> {
    @Override
    public SyncResult createFromParcel(Parcel parcel) {
        return new SyncResult(parcel, null);
    }

    @Override
    public SyncResult[] newArray(int size) {
        return new SyncResult[size];
    }
}
