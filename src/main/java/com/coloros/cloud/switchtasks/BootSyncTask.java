/*
 * Runnable that, for a logged-in account, reads the owner's gallery switch state and uses it to
 * open every module's sync switch with source "com.coloros.bootreg". When logged out it only logs
 * and reports an event. When the gallery state is on in an isOppoExp environment, it first asks
 * for any missing runtime permissions and stops if they are still not all granted. The
 * license-shown mark and the switch call happen only after these checks pass.
 */
package com.coloros.cloud.switchtasks;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;

class BootSyncTask implements Runnable {
    final CloudSdkManager owner;

    BootSyncTask(CloudSdkManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Logged out: log a warning, report the event and change no switch state.
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.warning(CloudSdkManager.getTag(), " isLogin is false. do nothing.");
            com.android.ex.chips.util.CloudUtils.reportEvent("boot_gallery_sync_disabled_with_not_logged");
            return;
        }
        boolean enable = owner.getGallerySwitchState();
        CloudUtils.reportSyncSwitch("new_phone", "", enable);
        // Permissions are checked only when the gallery switch is on in an isOppoExp environment;
        // otherwise the task goes straight to reporting and opening the switches.
        if (enable && RuntimeEnvironment.isOppoExp) {
            if (!RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                RuntimePermissionAlert.collectUngrantedPermissions(CloudApplication.appContext);
            }
            // Collecting permissions may leave some ungranted, so the check runs again; if
            // anything is still missing, the task returns before the license is marked shown or
            // any switch changes.
            if (!RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                return;
            }
        }
        CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "CloudSdkManager_openGalleryModuleSyncSwitch", enable);
        PersistPrefUtils.markLicenseShown(CloudApplication.appContext);
        // The gallery state is passed as both of the first two arguments, so a gallery state of
        // false opens the switches with false in both.
        owner.openAllModuleSyncSwitch2(enable, enable, "com.coloros.bootreg");
    }
}
