/*
 * Settings screen for contact sync, with a switch and a find-contact section beneath it. onResume
 * reads the stored switch state and shows or hides the section to match. Changing the switch needs
 * a login: without one a login flow starts and the change is refused, otherwise
 * applyContactSyncState applies it. A result for request 110001 stores the chosen merge strategy
 * and turns sync on, and a 110010 result closes this screen when it reports the process did not
 * finish.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;

public class ContactSettingsActivity extends BaseSupportPreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The activity itself, set in onCreate and used as the context for login, preference and
     * report calls.
     */
    private Context context;
    private CloudSwitchPreference syncSwitchPreference;
    private NearPreferenceCategory findContactCategory;
    private Preference footnotePreference;

    @Override
    public void initContent() {
        // The category and footnote are kept in fields because they are taken off the screen while
        // sync is off and must be added back later.
        syncSwitchPreference = findPreferenceByKey("key_contact_sync");
        findContactCategory = findPreferenceByKey("key_find_contact_category");
        footnotePreference = findPreferenceByKey("key_find_contact_footnote");
        syncSwitchPreference.setOnPreferenceChangeListener(this);
        Preference findContactPreference = findPreferenceByKey("key_find_contact");
        findContactPreference.setOnPreferenceClickListener(this);
    }

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        return new BasePreferenceFragment(R.xml.contact_settings_preferences, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110001 && null != data) {
            // A result that arrives after the activity is gone is dropped, and the strategy is not
            // stored.
            if (!isActivityAlive()) {
                return;
            }
            String mergeStrategy = data.getStringExtra("key_contact_merger_strategy");
            PrefUtils.setContactsRecoveryProcessType(this, mergeStrategy);
            LogUtil2.info("ContactSettingsActivity", "onActivityResult mergeStrategy = " + mergeStrategy);
            // Choosing a merge strategy turns contact sync on, just as switching it on would.
            applyContactSyncState(true);
        } else if (110010 == requestCode && null != data) {
            // A missing extra defaults to true, which leaves this screen open.
            boolean finished = data.getBooleanExtra("process_finish", true);
            if (!finished) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ContactSettingsActivity.this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored agent setting, not the preference's own saved state, decides the switch on
        // every resume.
        boolean on = PrefUtils.isAgentAutoSyncEnabled(context, "contact");
        syncSwitchPreference.setChecked(on);
        setContactSectionVisible(on);
    }

    private void setContactSectionVisible(boolean visible) {
        if (visible) {
            getPreferenceScreen().addPreference(findContactCategory);
            getPreferenceScreen().addPreference(footnotePreference);
        } else {
            getPreferenceScreen().removePreference(findContactCategory);
            getPreferenceScreen().removePreference(footnotePreference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AccountUtils.isLogin(context)) {
            // Returning false keeps the switch at its old value. The LoginRunnable receives this
            // preference's key.
            AccountUtils.startLogin(context, new LoginRunnable(this, preference.getKey()));
            return false;
        } else {
            // The new value is the switch's Boolean, and returning true lets the preference keep
            // it.
            applyContactSyncState((Boolean) newValue);
            return true;
        }
    }

    /**
     * Shared path for the switch and the merge-strategy result. Turning on starts data-sync
     * protection, turning off clears the contact anchors. The UI, reports and background task
     * follow either way.
     */
    private void applyContactSyncState(boolean toggleOn) {
        LogUtil2.warning("ContactSettingsActivity", "upgradeContactSyncState , toggleOn = " + toggleOn);
        if (toggleOn) {
            SelfProtectUtils.getInstance(context).startProtect("type_sync_data");
        } else {
            AppComponentImpl.getInstance().getAnchorManager().clearAnchors("contact");
        }
        syncSwitchPreference.setChecked(toggleOn);
        CloudUtils.reportCommonSwitch(RuntimeEnvironment.getRawEnterId(), "contact", toggleOn);
        setContactSectionVisible(toggleOn);
        com.android.ex.chips.util.CloudUtils.updateSyncState("contact", toggleOn, enterFrom);
        CloudUtils.reportSwitchChange(context, "contact", "ContactSettingsActivity_upgradeContactSyncState", toggleOn);
        // The background task gets the final state after the UI, reports and sync-state record
        // have been updated.
        ThreadUtils.runInBackground(new ContactSettingsTask(this, toggleOn));
    }

    /**
     * Before the contact timeline opens above this screen: a loading dialog still showing here
     * is closed so it does not come back over the timeline.
     */
    private void prepareNavigation() {
        if (isLoadingDialogShowing()) {
            hideLoadingDialog();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("key_find_contact".equals(preference.getKey())) {
            prepareNavigation();
            CloudUtils.reportResourceClick("clk_time_machine", "homepage");
            Intent findContactIntent = new Intent();
            findContactIntent.setClass(this, ContactHistoryActivity.class);
            findContactIntent.putExtra("navigate_title_id", CloudUtils.getActivityLabelRes(this));
            startActivity(findContactIntent);
        }
        // Returns false for every preference, including the one it handled.
        return false;
    }
}
