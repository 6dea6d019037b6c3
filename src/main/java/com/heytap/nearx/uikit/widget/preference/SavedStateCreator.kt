/*
 * Parcelable creator that rebuilds NearInputPreference.SavedState through its Parcel constructor;
 * newArray returns an array of the requested size filled with nulls.
 */
package com.heytap.nearx.uikit.widget.preference

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator internal constructor() : Parcelable.Creator<NearInputPreference.SavedState> {
    override fun createFromParcel(source: Parcel): NearInputPreference.SavedState {
        val localSavedState = NearInputPreference.SavedState(source)
        return localSavedState
    }
    override fun newArray(size: Int): Array<NearInputPreference.SavedState?> {
        return arrayOfNulls(size)
    }
}
