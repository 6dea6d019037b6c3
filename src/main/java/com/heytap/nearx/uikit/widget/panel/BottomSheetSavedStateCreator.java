/*
 * Builds NearBottomSheetBehavior.SavedState objects when the framework restores bottom-sheet state
 * from a Parcel, so a saved sheet state can be read back after the parcel round trip. The
 * class-loader variant passes the caller's loader through, and arrays are typed as SavedState so
 * the framework can size restored collections.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class BottomSheetSavedStateCreator implements Parcelable.ClassLoaderCreator {

        BottomSheetSavedStateCreator() {
        }

        @NonNull
        @Override
        public NearBottomSheetBehavior.SavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
            return new NearBottomSheetBehavior.SavedState(in, loader);
        }

        @Nullable
        @Override
        public NearBottomSheetBehavior.SavedState createFromParcel(@NonNull Parcel in) {
            // Without a loader argument, null is handed to the SavedState constructor in place of
            // a class loader.
            return new NearBottomSheetBehavior.SavedState(in, null);
        }

        @NonNull
        @Override
        public Object[] newArray(int size) {
            return new NearBottomSheetBehavior.SavedState[size];
        }
    }
