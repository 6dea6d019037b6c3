/*
 * Rebuilds NearLoadProgress.SavedState from a Parcel through its two-argument constructor, passing
 * null as the second argument. It also supplies null-filled arrays of the requested size.
 */
package com.heytap.nearx.uikit.widget.progress

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.Creator<NearLoadProgress.SavedState> {

    override fun createFromParcel(source: Parcel): NearLoadProgress.SavedState {
        return NearLoadProgress.SavedState(source, null)
    }

    override fun newArray(size: Int): Array<NearLoadProgress.SavedState?> {
        return arrayOfNulls(size)
    }
}
