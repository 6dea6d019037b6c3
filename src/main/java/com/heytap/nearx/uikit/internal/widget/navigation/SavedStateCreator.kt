/*
 * Recreates NavigationPresenter.SavedState from a parcel by calling its parcel constructor.
 * newArray returns an array of the requested size filled with nulls.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.Creator<NavigationPresenter.SavedState> {
    override fun createFromParcel(parcel: Parcel): NavigationPresenter.SavedState {
        return NavigationPresenter.SavedState(parcel)
    }

    override fun newArray(size: Int): Array<NavigationPresenter.SavedState?> {
        return arrayOfNulls(size)
    }
}
