/*
 * Parcelable.Creator that rebuilds a NearTimePicker.SavedState from a Parcel through its
 * two-argument constructor, passing null as the second argument, and allocates typed arrays of it.
 */
package com.heytap.nearx.uikit.widget.picker;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements android.os.Parcelable.Creator
{

    SavedStateCreator()
    {
    }

    // android.os.Parcelable.Creator
    @Override
    public NearTimePicker.SavedState createFromParcel(Parcel inparcel)
    {
        return new NearTimePicker.SavedState(inparcel, null);
    }

    // android.os.Parcelable.Creator
    @Override
    public NearTimePicker.SavedState[] newArray(int i)
    {
        return (NearTimePicker.SavedState[])new NearTimePicker.SavedState[i];
    }
}
