/*
 * Permission-granted callback for the cloud settings screen. If the activity's multi-account flag
 * is set, it opens the multi-account screen and clears the flag so later grants do not open it
 * again.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.RuntimePermissionAlert;

class BackupSettingsPermissionCallback implements RuntimePermissionAlert.GrantedCallback {
    final CloudSettingsLicenseCallback callback;

    BackupSettingsPermissionCallback(CloudSettingsLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void doAfterGranted() {
        if (callback.activity.mIsShowMultiAccountDialog) {
            CommonJumpHelper.jumpToActivity(callback.activity, MultiAccountActivity.class);
            callback.activity.mIsShowMultiAccountDialog = false;
        }
    }
}
