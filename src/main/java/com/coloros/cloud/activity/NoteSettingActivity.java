/*
 * Settings screen for note cloud sync, with an auto-sync switch and a mobile-data switch. The
 * mobile-data switch sits in a category that is shown only while auto-sync is on. A switch change
 * passes fast-click, network and login checks, then writes the note module state (0, 1 or 2). It
 * reports the change, updates sync state and device info, and notifies the sync and agent
 * managers. onResume rebuilds both switches and the category from the stored state.
 */
package com.coloros.cloud.activity;

import android.os.Bundle;

import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

public class NoteSettingActivity extends BaseSupportPreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    /**
     * Bound in initContent, which must run before onResume or any preference change touches it.
     */
    private CloudSwitchPreference autoSyncPreference;
    private CloudSwitchPreference gprsPreference;
    /**
     * Kept as a field so the category can be removed from the screen and added back later.
     */
    private NearPreferenceCategory gprsCategory;

    // 0: sync off, 1: sync also over mobile data, 2: sync over Wi-Fi only
    private int syncState = 0;

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        // Supplies the note preference XML; the fragment is handed this activity.
        return new BasePreferenceFragment(R.xml.cloud_note_preference_settings, this);
    }

    @Override
    public void initContent() {
        gprsCategory = findPreferenceByKey("key_gprs_category");
        NearPreferenceCategory syncCategory =
                (NearPreferenceCategory) findPreferenceByKey("key_note_sync_category");
        autoSyncPreference = findPreferenceByKey("auto_sync_notes");
        gprsPreference = findPreferenceByKey("allow_gprs");
        autoSyncPreference.setOnPreferenceChangeListener(this);
        gprsPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CloudUtils.setNavigateTitle(this, getIntent());
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        //判断是否可以点击
        if (CloudUtils.isFastClick()) {
            return false;
        }
        // 网络检查
        if (!com.android.ex.chips.util.CloudUtils.ensureNetworkOrToast(this)) {
            return false;
        }
        //判断是否登陆
        if (CloudUtils.checkCloudPrecondition(this, false, "note", preference.getKey())) {
            return false;
        }
        // Stays true on every accepted path except turning auto-sync off, including turning mobile
        // data off.
        boolean toggleOn = true;
        String key = preference.getKey();
        Boolean value = (Boolean) newValue;
        if ("auto_sync_notes".equals(key)) {
            CloudUtils.reportCommonSwitch(RuntimeEnvironment.getRawEnterId(), "note", value);
            // Turning auto-sync off also unchecks mobile data, hides its category and stores state
            // 0.
            if (!value) {
                gprsPreference.setChecked(false);
                getPreferenceScreen().removePreference(gprsCategory);
                CloudUtils.setModuleSwitchStateWithInt(getHostContext(), "note", 0, true);
                toggleOn = false;
            } else {
                getPreferenceScreen().addPreference(gprsCategory);
                // Turning auto-sync on defaults to state 2, Wi-Fi only, until mobile data is
                // enabled.
                CloudUtils.setModuleSwitchStateWithInt(getHostContext(), "note", 2, true);
            }
        }
        if ("allow_gprs".equals(key)) {
            CloudUtils.reportStatus30("cellular_data_sync_notes", "notes_cloud_sync", value ? "1" : "0");
            // Mobile data on stores 1 and off stores 2; either way, auto-sync stays on.
            if (value) {
                CloudUtils.setModuleSwitchStateWithInt(getHostContext(), "note", 1, true);
            } else {
                CloudUtils.setModuleSwitchStateWithInt(getHostContext(), "note", 2, true);
            }
        }
        LogUtil2.warning("NoteSettingActivity", "onPreferenceChange , toggleOn = " + toggleOn);

        com.android.ex.chips.util.CloudUtils.updateSyncState("note", toggleOn, enterFrom);
        //上传手机信息
        com.android.ex.chips.util.CloudUtils.requestRecoveryDeviceInfo(activityContext,
                "note", "NoteSettingActivity_updatePreference", toggleOn);
        // 通知感知
        AppComponentImpl.getInstance().getSyncManager().setAutoSyncEnabled("note", toggleOn, false);
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both switches are cleared first, so a stored state other than 0, 1 or 2 shows both
        // unchecked.
        autoSyncPreference.setChecked(false);
        gprsPreference.setChecked(false);
        syncState = CloudUtils.getBigFileAutoSyncState(getHostContext(), "note");
        if (syncState == 2) {
            NearPreferenceCategory gprsCategory = (NearPreferenceCategory) getPreferenceScreen()
                    .findPreference("key_gprs_category");
            // The category is re-added only if it is not already on the screen, so it is never
            // added twice.
            if (gprsCategory == null && this.gprsCategory != null) {
                getPreferenceScreen().addPreference(this.gprsCategory);
            }
            autoSyncPreference.setChecked(true);
            gprsPreference.setChecked(false);
        }
        // State 1, for example, checks both switches and leaves the category as it is.
        if (syncState == 1) {
            autoSyncPreference.setChecked(true);
            gprsPreference.setChecked(true);
        }
        // State 0 removes the category and unchecks both switches.
        if (syncState == 0) {
            getPreferenceScreen().removePreference(gprsCategory);
            gprsPreference.setChecked(false);
            autoSyncPreference.setChecked(false);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are not consumed; switch toggling goes through onPreferenceChange.
        return false;
    }

}
