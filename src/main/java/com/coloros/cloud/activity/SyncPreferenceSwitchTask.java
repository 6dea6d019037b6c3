/*
 * Runs with a flag fixed at construction and edits the "data_sync_category" category of the
 * settings activity. When the flag is true, mIsNoteSupportControlSwitch picks which note
 * preference stays: the jump one if set, the plain one otherwise. The other one is hidden and
 * removed.
 */
package com.coloros.cloud.activity;

import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

/**
 * Shows either the note switch or the note jump preference, or removes both when disabled.
 */
class SyncPreferenceSwitchTask implements Runnable {
    final CloudSettingsActivity activity;
    final boolean enabled;

    SyncPreferenceSwitchTask(CloudSettingsActivity cloudSettingsActivity, boolean enabled) {
        activity = cloudSettingsActivity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Both are removed, whatever mIsNoteSupportControlSwitch holds.
        if (!enabled) {
            NearPreferenceCategory nearPreferenceCategory = activity.findPreferenceByKey("data_sync_category");
            nearPreferenceCategory.removePreference(activity.notePreference);
            nearPreferenceCategory.removePreference(activity.noteJumpPreference);
            return;
        }
        NearPreferenceCategory nearPreferenceCategory = activity.findPreferenceByKey("data_sync_category");
        if (activity.mIsNoteSupportControlSwitch) {
            // Visibility and category membership are both set, so the chosen preference shows and
            // the other is neither visible nor in the category.
            activity.noteJumpPreference.setVisible(true);
            activity.notePreference.setVisible(false);
            nearPreferenceCategory.addPreference(activity.noteJumpPreference);
            nearPreferenceCategory.removePreference(activity.notePreference);
            return;
        }
        activity.notePreference.setVisible(true);
        activity.noteJumpPreference.setVisible(false);
        nearPreferenceCategory.addPreference(activity.notePreference);
        nearPreferenceCategory.removePreference(activity.noteJumpPreference);
    }
}
