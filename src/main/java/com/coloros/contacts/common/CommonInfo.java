/*
 * Base class for the contact and group parcelables; it holds no fields, writes nothing to a
 * parcel, and its hook methods have empty bodies.
 */
package com.coloros.contacts.common;

import android.os.Parcel;

public class CommonInfo  implements ItemType {

    /**
     * Overrides of setType and apply run here, before any subclass field initializers have run.
     */
    protected CommonInfo(int type) {
        setType(type);
        apply(null);
    }

    protected void setType(int type) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void apply(ParcelMarker marker) {
    }


    @Override
    public String toString() {
        reset();
        return "Unknown";
    }

    public void reset() {
    }
}
