/*
 * Applies one auto-sync switch change from the settings screen. It maps the preference key to a
 * module, then turns auto-sync on or off for that module and for any linked module. After that it
 * reports and logs the change, refreshes the agent policy and records the new sync state with the
 * screen's enterFrom value.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

class AutoSyncToggleRunnable implements Runnable {
    final Boolean enabled;
    final CloudSettingsActivity activity;
    final String moduleName;

    AutoSyncToggleRunnable(CloudSettingsActivity activity, String moduleName, Boolean enabled) {
        super();
        this.activity = activity;
        this.moduleName = moduleName;
        this.enabled = enabled;
    }

    public void run() {
        SchedulerManager scheduler = AppComponentImpl.getInstance().getSyncManager();
        // Preference keys become module names here, and every later call uses module rather than
        // moduleName.
        String module = com.android.ex.chips.util.CloudUtils.getModuleByKey(moduleName);
        // When calendar soft delete is supported, the calendar switch also drives calendar_share,
        // which is set before calendar itself.
        if (SyncConfigManager.isCalendarSoftDeleteSupported(activity.activityContext)
                && "calendar".equals(module)) {
            scheduler.setAutoSyncEnabled("calendar_share",
                    enabled.booleanValue(), true);
        }
        CloudUtils.reportSwitchChange(CloudApplication.appContext, module,
                "CloudSettingsActivity_onPreferenceChange", enabled.booleanValue());
        scheduler.setAutoSyncEnabled(module, enabled.booleanValue(), true);
        // Likewise, bookmark carries news along when news soft delete is supported, and news gets
        // its own switch report.
        if (SyncConfigManager.isNewsSoftDeleteSupported(activity.activityContext)
                && "bookmark".equals(module)) {
            CloudUtils.reportSwitchChange(CloudApplication.appContext, "news",
                    "CloudSettingsActivity_onPreferenceChange", enabled.booleanValue());
            scheduler.setAutoSyncEnabled("news", enabled.booleanValue(), true);
        }
        LogUtil2.info("CloudSettingsActivity",
                LogHelper.joinMessage("setAutoSyncEnabled moduleName = ", module, " toggleOn = ")
                        .append(enabled)
                        .toString());
        // Runs after every setAutoSyncEnabled call above, so all of the changed switches are
        // already in place when the policy is refreshed.
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
        com.android.ex.chips.util.CloudUtils.updateSyncState(module,
                enabled.booleanValue(), activity.enterFrom);
        CloudUtils.reportCommonSwitch(
                RuntimeEnvironment.getRawEnterId(), module, enabled.booleanValue());
    }
}
