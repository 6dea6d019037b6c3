package com.coloros.cloud.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Structure for account information that is contained in the class.
 */
public class Account implements Parcelable {

    /**
     * Defaults used when the constructor gets a null or empty name or type.
     */
    public static final String ACCOUNT_NAME_OPPO = "oppo";
    public static final String ACCOUNT_TYPE_COLOROS = "coloros";

    private static final int HIDE_MIDDLE_INFO_LEN2 = 2;
    private static final int HIDE_MIDDLE_INFO_LEN3 = 3;

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * Multiplier constants for hashCode.
     */
    public static final int HASH_REFACTOR1 = 17;
    public static final int HASH_REFACTOR2 = 31;

    private final String mName;

    private final String mType;

    /**
     * Token is not defaulted and may be null. It takes no part in equals or hashCode.
     */
    private final String mToken;

    /**
     * Constructor
     * 
     * @param name accounts name, {@link #ACCOUNT_NAME_OPPO} is used when empty.
     * @param type accounts type, {@link #ACCOUNT_TYPE_COLOROS} is used when empty.
     */
    public Account(String name, String type) {
        this(name, type, "");
    }

    /**
     * Constructor
     * 
     * @param name accounts name, {@link #ACCOUNT_NAME_OPPO} is used when empty.
     * @param type accounts type, {@link #ACCOUNT_TYPE_COLOROS} is used when empty.
     * @param token validate token for logged user.
     */
    public Account(String name, String type, String token) {
        if (TextUtils.isEmpty(name)) {
            name = ACCOUNT_NAME_OPPO;
        }
        if (TextUtils.isEmpty(type)) {
            type = ACCOUNT_TYPE_COLOROS;
        }
        this.mName = name;
        this.mType = type;
        this.mToken = token;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The empty-name and empty-type
     * defaults are not applied here.
     */
    public Account(Parcel parcel) {
        mName = parcel.readString();
        mType = parcel.readString();
        mToken = parcel.readString();
    }

    /**
     * Masks a value for logging. "abcdef" gives "ab***ef", "abc" or "ab" keeps the first and last
     * character ("a***c"), "a" gives "a***", "" gives "", and null gives null.
     */
    private static String hideMiddleInfo(String info) {
        if (info == null) {
            return null;
        }
        int len = info.length();
        if (len > HIDE_MIDDLE_INFO_LEN3) {
            return info.charAt(0) + "" + info.charAt(1) + "***" + info.charAt(len - 2)
                    + info.charAt(len - 1);
        } else if (len == HIDE_MIDDLE_INFO_LEN2 || len == HIDE_MIDDLE_INFO_LEN3) {
            return info.charAt(0) + "***" + info.charAt(len - 1);
        } else if (len == 1) {
            return info + "***";
        } else {
            return "";
        }
    }

    /**
     * Two accounts with the same name and type are equal even when their tokens differ.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Account)) {
            return false;
        }
        final Account other = (Account) object;
        return mName.equals(other.mName) && mType.equals(other.mType);
    }

    /**
     * Get Account name .
     * 
     * @return account name
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Get account token .
     * 
     * @return account token
     */
    public String getToken() {
        return this.mToken;
    }

    /**
     * Get account type .
     * 
     * @return account type
     */
    public String getType() {
        return this.mType;
    }

    /**
     * Uses the same fields as equals, so the equals/hashCode contract holds. The token is excluded
     * on purpose here.
     */
    @Override
    public int hashCode() {
        int result = HASH_REFACTOR1;
        result = HASH_REFACTOR2 * result + mName.hashCode();
        result = HASH_REFACTOR2 * result + mType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Name and token are masked before they are logged, while type is printed as it is.
        return "Account {name=" + hideMiddleInfo(mName) + ", type=" + mType + ", token=" + hideMiddleInfo(mToken)
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this order in step with Account(Parcel).
        parcel.writeString(mName);
        parcel.writeString(mType);
        parcel.writeString(mToken);
    }
}
