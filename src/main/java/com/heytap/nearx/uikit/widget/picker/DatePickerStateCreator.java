/*
 * Parcelable creator that rebuilds a NearDatePicker.SavedState from a parcel, passing null as the
 * second constructor argument, and allocates typed arrays of it.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Parcel;
import android.os.Parcelable;

final class DatePickerStateCreator implements Parcelable.Creator {
    @Override
    public NearDatePicker.SavedState createFromParcel(Parcel in) {
        return new NearDatePicker.SavedState(in, null);
    }

    @Override
    public NearDatePicker.SavedState[] newArray(int size) {
        return new NearDatePicker.SavedState[size];
    }
}
