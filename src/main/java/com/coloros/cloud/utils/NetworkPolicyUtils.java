package com.coloros.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.coloros.cloud.CloudApplication;

/**
 * The system's data-saver policy for this app.
 */
public class NetworkPolicyUtils {
    private NetworkPolicyUtils() {
    }

    /**
     * True when background use of metered (mobile) data is blocked for this app.
     */
    public static boolean isMobileDataRestricted() {
        ConnectivityManager manager = (ConnectivityManager) CloudApplication.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null && manager.isActiveNetworkMetered()
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
