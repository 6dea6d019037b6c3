/*
 * A ContentObserver whose callbacks arrive through the given Handler; each change is logged and
 * makes CloudSettingsActivity recompute its space policy.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes find-phone state changes and refreshes CloudSettingsActivity.
 */
class CloudSettingsObserver extends ContentObserver {
    final CloudSettingsActivity activity;

    CloudSettingsObserver(CloudSettingsActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogHelper.logBoolean("registerFindPhoneStateListener selfChange = ", selfChange, "CloudSettingsActivity");
        // The refresh runs whatever selfChange is; the flag is only logged.
        activity.refreshSpacePolicy();
    }
}
