/*
 * Stores the given string as the settings activity's cloud data URL. Only when that string is
 * non-empty does it add the cloud data preference to the find-my-phone category; a null or empty
 * string adds nothing.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;

class PreferenceSummaryUpdateRunnable implements Runnable {
    final String title;
    final CloudSettingsLoadRunnable loadRunnable;

    PreferenceSummaryUpdateRunnable(CloudSettingsLoadRunnable loadRunnable, String title) {
        super();
        this.loadRunnable = loadRunnable;
        this.title = title;
    }

    public void run() {
        loadRunnable.activity.cloudDataUrl = title;
        if (!TextUtils.isEmpty(loadRunnable.activity.cloudDataUrl)) {
            loadRunnable.activity.findMyPhoneCategory.addPreference(loadRunnable.activity.cloudDataPreference);
        }
    }
}
