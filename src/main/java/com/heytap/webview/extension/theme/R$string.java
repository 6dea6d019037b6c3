/*
 * Holds the Android resource ID of the app_name string; it cannot be instantiated.
 */
package com.heytap.webview.extension.theme;

public final class R$string {

    private R$string() {}

    public static final int app_name = 2131755115;
}
