/*
 * Carries one OCR outcome across Binder as a Parcelable: a success flag, an error code and the
 * strings mJson, mErrMsg and mLanguage. A Parcel stores no field names, so writeToParcel and
 * readFromParcel must keep the same order. CREATOR builds an empty instance and fills it through
 * readFromParcel.
 */
package com.coloros.cloud.sdk.realtimeocr;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.CharArrayWriter;

public final class CloudOcrResult implements Parcelable {

    public static final Parcelable.Creator<CloudOcrResult> CREATOR = new Parcelable.Creator<CloudOcrResult>() {
        @Override
        public CloudOcrResult createFromParcel(final Parcel source) {
            final CloudOcrResult ocrResult = new CloudOcrResult();
            ocrResult.readFromParcel(source);
            return ocrResult;
        }

        @Override
        public CloudOcrResult[] newArray(final int size) {
            return new CloudOcrResult[size];
        }
    };

    public boolean mIsSuccessful;

    public int mErrorCode;

    public String mJson;

    public String mErrMsg;

    public String mLanguage;

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    public void readFromParcel(final Parcel source) {
        // Any non-zero int reads as true, and writeToParcel writes only 1 or 0, so the boolean
        // round-trips exactly.
        mIsSuccessful = source.readInt() != 0;
        mErrorCode = source.readInt();
        mJson = source.readString();
        mErrMsg = source.readString();
        mLanguage = source.readString();
    }



    @Override
    public String toString() {
        final CharArrayWriter writer = new CharArrayWriter();
        return writer.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,final int flags) {
        dest.writeInt(mIsSuccessful ? 1 : 0);
        dest.writeInt(mErrorCode);
        dest.writeString(mJson);
        dest.writeString(mErrMsg);
        dest.writeString(mLanguage);
    }
}
