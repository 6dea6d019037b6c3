/*
 * Serializes an app's package name and version into a JSON string, writing the package name under
 * both a KeyProvider key and a literal packageName key.
 */
package com.heytap.usercenter.accountsdk;

import com.heytap.usercenter.accountsdk.utils.KeyProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public String packageName;
    public int appVersion;

    public static String toJson(AppInfo appInfo) {
        // Null input and JSON errors both yield null, so callers must handle a null string.
        if (appInfo == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(KeyProvider.getPackageKey(), appInfo.packageName);
            jSONObject.put(KeyProvider.getExtraKey(), "");
            jSONObject.put("packageName", appInfo.packageName);
            jSONObject.put("appVersion", appInfo.appVersion);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
