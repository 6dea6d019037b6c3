/*
 * Parcelable outcome holding a request code, a success flag, a message and an error code, written
 * to and rebuilt from a Parcel in one fixed field order.
 */
package com.coloros.cloud.sdk.base;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudSdkResult implements Parcelable {

    public String requestCode;

    public boolean isSuccess;

    public String resultMessage;

    public String errorCode;

    /**
     * The argument order puts errorCode before message, which differs from the field order used in
     * the parcel.
     */
    public CloudSdkResult(String requestCode, boolean isSuccess, String errorCode, String message) {
        this.requestCode = requestCode;
        this.isSuccess = isSuccess;
        this.resultMessage = message;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "UCVerifyResultEntity{" +
                "requestCode='" + requestCode + '\'' +
                ", isSuccess=" + isSuccess +
                ", resultMessage='" + resultMessage + '\'' +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestCode);
        // The boolean is sent as one byte, 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        // Parcel order is requestCode, isSuccess, resultMessage, errorCode, and the Parcel
        // constructor reads in exactly this order; swapping two lines here without the matching
        // reads would exchange the message and the error code.
        dest.writeString(this.resultMessage);
        dest.writeString(this.errorCode);
    }

    protected CloudSdkResult(Parcel in) {
        this.requestCode = in.readString();
        this.isSuccess = in.readByte() != 0;
        this.resultMessage = in.readString();
        this.errorCode = in.readString();
    }

    public static final Creator<CloudSdkResult> CREATOR = new Creator<CloudSdkResult>() {
        @Override
        public CloudSdkResult createFromParcel(Parcel source) {
            return new CloudSdkResult(source);
        }

        @Override
        public CloudSdkResult[] newArray(int size) {
            return new CloudSdkResult[size];
        }
    };
}
