/*
 * Value carried in the reply to a token request: an int result and three strings. All four are
 * written to and read from a Parcel in one fixed order. Stubs write it after a presence flag and
 * Proxies rebuild it through CREATOR, so both processes need this same field order.
 */
package com.nearme.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account app's reply to a token request (Parcelable, crosses the binder): a result code
 * (30001001 = signed in), its message, the user name and the auth token.
 */
public class UserEntity implements Parcelable {
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
        @Override
        public UserEntity createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them: result, then message, user
            // name and token. Any change must be made on both sides.
            return new UserEntity(in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    private final int result;
    private final String resultMsg;
    private final String username;
    private final String authToken;

    public UserEntity(int result, String resultMsg, String username, String authToken) {
        this.result = result;
        this.resultMsg = resultMsg;
        this.username = username;
        this.authToken = authToken;
    }

    public int getResult() {
        return result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the entity holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, then the three strings. Null strings survive the round trip as null.
        dest.writeInt(result);
        dest.writeString(resultMsg);
        dest.writeString(username);
        dest.writeString(authToken);
    }
}
