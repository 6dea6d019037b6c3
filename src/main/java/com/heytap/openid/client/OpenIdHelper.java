/*
 * Static gate for reading the device DUID through OpenIdClient. Both public flags must be true
 * before getDuid asks the client; this code only reads them. Otherwise getDuid logs the reason and
 * returns an empty string.
 */
package com.heytap.openid.client;

import android.content.Context;
import android.util.Log;

public class OpenIdHelper {
    public static boolean isInit = false;
    public static boolean isSupported = false;


    public static boolean isSupported() {
        if (!isInit)
            Log.e("HeyTapID", "SDK Need Init First!");
        return isSupported;
    }


    public static String getDuid(Context content) {
        if (!isInit) {
            Log.e("HeyTapID", "SDK Need Init First!");
            return "";
        }
        if (!isSupported) {
            Log.e("HeyTapID", "NOT Supported");
            return "";
        }
        return OpenIdClient.Holder.INSTANCE.getId(getAppContext(content), "DUID");
    }


    /**
     * Prefers the application context and falls back to the given one; a null context is returned
     * as null.
     */
    public static Context getAppContext(Context context) {
        return context != null && context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
    }

}
