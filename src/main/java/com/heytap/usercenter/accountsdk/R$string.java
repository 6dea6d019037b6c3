/*
 * Holds the Android string resource identifier for app_name.
 */
package com.heytap.usercenter.accountsdk;

public final class R$string {
    private R$string() {}

    public static final int app_name = 2131755115;
}
