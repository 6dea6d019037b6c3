package com.heytap.openid.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.heytap.openid.IOpenIdService;

/**
 * Client of the device-id service. The service is set by OpenIdServiceConnection once bound;
 * without it every id is "".
 */
public class OpenIdClient {
    public volatile IOpenIdService service;
    public final Object lock = new Object();

    public static final class Holder {
        public static final OpenIdClient INSTANCE = new OpenIdClient();

        private Holder() {
        }
    }

    /**
     * The id of the given type ("DUID", ...) for this app; "" when the service is not bound or
     * fails.
     */
    public String getId(Context context, String type) {
        IOpenIdService s = service;
        if (s == null || context == null) {
            return "";
        }
        try {
            String id = s.getSerID(context.getPackageName(), type);
            return id == null ? "" : id;
        } catch (RemoteException e) {
            Log.e("HeyTapID", "getId failed: " + e);
            return "";
        }
    }
}
