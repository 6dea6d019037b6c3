/*
 * Parcelable creator that rebuilds a NearLunarDatePicker.SavedState from a parcel, passing null as
 * the second constructor argument, and allocates typed arrays of it.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Parcel;
import android.os.Parcelable;

final class LunarStateCreator implements Parcelable.Creator {

    @Override
    public NearLunarDatePicker.SavedState createFromParcel(Parcel in) {
        return new NearLunarDatePicker.SavedState(in, null);
    }

    @Override
    public NearLunarDatePicker.SavedState[] newArray(int size) {
        return new NearLunarDatePicker.SavedState[size];
    }
}
