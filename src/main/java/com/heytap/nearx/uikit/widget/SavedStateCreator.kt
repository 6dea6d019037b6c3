/*
 * Parcelable creator that rebuilds NearBottomNavigationView SavedState from a parcel, with or
 * without a class loader, and allocates arrays for it.
 */
package com.heytap.nearx.uikit.widget

import android.os.Parcel
import android.os.Parcelable
import com.heytap.nearx.uikit.widget.NearBottomNavigationView.SavedState

//================================================= Saved State ========================================
internal class SavedStateCreator : Parcelable.ClassLoaderCreator<SavedState> {
        override fun createFromParcel(source: Parcel): SavedState {
            return SavedState(source)
        }

        /**
         * Parcel reads use this overload for a ClassLoaderCreator, so the SavedState receives the
         * loader for its nested values.
         */
        override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
            return SavedState(source, loader)
        }

        override fun newArray(size: Int): Array<SavedState?> {
            // Every slot starts as null, to be filled by the caller.
            return arrayOfNulls(size)
        }
    }
