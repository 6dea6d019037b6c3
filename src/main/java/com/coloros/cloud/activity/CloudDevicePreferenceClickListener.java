/*
 * Gates a click on a device row in backup settings, then reports the click and jumps to that
 * device's backup detail with its latest update time. Analytics get one extra report with the
 * device model when the activity was opened from "shop".
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;

import androidx.preference.Preference;

import com.coloros.cloud.preference.CloudDeviceInfoPreference;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.PrefUtils;

/**
 * Opens the backup detail of the clicked device when online and timing backup is enabled.
 */
class CloudDevicePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final BackupSettingsActivityNew activity;
    final CloudDeviceInfoPreference preference;

    CloudDevicePreferenceClickListener(BackupSettingsActivityNew backupSettingsActivityNew, CloudDeviceInfoPreference cloudDeviceInfoPreference) {
        activity = backupSettingsActivityNew;
        preference = cloudDeviceInfoPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        // Ignored while a manual backup runs, when CloudUtils.hasConnectedNetwork is false, when timing backup is off, or
        // when the preference has no device entity.
        if (activity.isManualBackupRunning()) {
            return false;
        }
        // This check uses the chips CloudUtils, while the reports below use the cloud util class
        // of the same name.
        boolean hasConnectedNetwork = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activity.activityContext);
        boolean isTimingBackupEnabled = PrefUtils.isTimingBackupEnabled(activity.activityContext);
        if (!hasConnectedNetwork || !isTimingBackupEnabled) {
            return false;
        }
        GetUserDeviceResponse.DeviceEntity deviceEntity = preference.getDeviceEntity();
        if (deviceEntity == null) {
            return false;
        }
        // Reported for every click that passes all checks, before the jump.
        CloudUtils.reportResourceClick("view_cloud_backup", "cloud_backup");
        // Equality via TextUtils, so a null fromSource simply skips this report.
        if (TextUtils.equals("shop", activity.fromSource)) {
            com.coloros.cloud.util.CloudUtils.reportBackupValue("clk_choose_phone_name", deviceEntity.getDeviceModel());
        }
        CommonJumpHelper.jumpToBackupDetail(activity, deviceEntity, deviceEntity.getLatestUpdate());
        // False is returned on every path, even after jumping, so the click is never reported to
        // androidx as handled.
        return false;
    }
}
