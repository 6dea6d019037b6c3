package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import com.coloros.cloud.protocol.DefaultURLFactory;

/**
 * Addresses of the auth server of the file transfers: its requests carry no Authorization header,
 * and a 403 from it does not drop the cached authorization. The signature endpoint is the one
 * AuthUtil calls.
 */
final class ManagerListener {
    private static final String AUTH_PATH = "/security/";
    private static final String SIGNATURE_PATH = "/security/v1/signature/new";

    private ManagerListener() {
    }

    /**
     * The auth server's address prefix on the album host, "" when no host is set.
     */
    static String getAuthBaseUrl() {
        String host = DefaultURLFactory.getInstance().getAlbumHost();
        return TextUtils.isEmpty(host) ? "" : host + AUTH_PATH;
    }

    /**
     * The signature endpoint on the given server, "" when there is none.
     */
    static String getAuthUrl(String serverUrl) {
        return TextUtils.isEmpty(serverUrl) ? "" : serverUrl + SIGNATURE_PATH;
    }
}
