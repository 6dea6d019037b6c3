/*
 * Parcelable request that carries a reply Messenger, a request code and the caller's package name
 * across processes.
 */
package com.coloros.cloud.sdk.base;

import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public class CloudSdkRequest implements Parcelable {

    public Messenger messenger;
    public String requestCode;
    public String packageName;

    public CloudSdkRequest(Messenger messenger, String requestCode, String packageName) {
        this.messenger = messenger;
        this.requestCode = requestCode;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes messenger, requestCode and packageName in that order; the Parcel constructor must
     * read them back in the same order or the fields get shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.messenger, flags);
        dest.writeString(this.requestCode);
        dest.writeString(this.packageName);
    }

    protected CloudSdkRequest(Parcel in) {
        // Passing the Messenger class loader lets the nested Parcelable be recreated when the
        // request is unparcelled.
        this.messenger = in.readParcelable(Messenger.class.getClassLoader());
        this.requestCode = in.readString();
        this.packageName = in.readString();
    }

    public static final Creator<CloudSdkRequest> CREATOR = new Creator<CloudSdkRequest>() {
        @Override
        public CloudSdkRequest createFromParcel(Parcel source) {
            return new CloudSdkRequest(source);
        }

        @Override
        public CloudSdkRequest[] newArray(int size) {
            return new CloudSdkRequest[size];
        }
    };
}
