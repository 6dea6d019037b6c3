package com.heytap.usercenter.accountsdk.utils;

/**
 * JSON key names of the app info handed to the account app.
 */
public final class KeyProvider {
    private KeyProvider() {
    }

    public static String getPackageKey() {
        return "package";
    }

    public static String getExtraKey() {
        return "extra";
    }
}
