/*
 * Parcelable creator that rebuilds NearGuideBehavior.SavedState from a parcel. The class-loader
 * variant passes its loader through, the plain variant passes null, and newArray allocates a typed
 * array of the requested size.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class SavedStateCreator implements Parcelable.ClassLoaderCreator<NearGuideBehavior.SavedState> {

    @NonNull
    @Override
    public NearGuideBehavior.SavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
        return new NearGuideBehavior.SavedState(in, loader);
    }

    @Nullable
    @Override
    public NearGuideBehavior.SavedState createFromParcel(@NonNull Parcel in) {
        return new NearGuideBehavior.SavedState(in, null);
    }

    @NonNull
    @Override
    public NearGuideBehavior.SavedState[] newArray(int size) {
        return new NearGuideBehavior.SavedState[size];
    }
}
