/*
 * Handles the cloud route screen's privacy dialog. Agree posts an account task with true, cancel
 * posts one with false, and disagree finishes the activity. When the dialog reports it is shown, a
 * permission alert is built and stored on the activity, and it is shown at once. That alert's
 * granted callback routes back through this object's module name and key. After-agree handling and
 * a possible auto-login then follow.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.widget.CloudDialogGenerator;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

class CloudRoutePrivacyCallback implements CloudDialogGenerator.DialogCallback {
    final CloudRouteActivity activity;
    final String moduleName;
    final String moduleKey;

    CloudRoutePrivacyCallback(CloudRouteActivity activity, String moduleName, String moduleKey) {
        this.activity = activity;
        this.moduleName = moduleName;
        this.moduleKey = moduleKey;
    }

    public void onAgree() {
        CloudUtils.postAccountTask(this.activity, true, null);
    }

    public void onDisagree() {
        this.activity.finish();
    }

    public void onCancelled() {
        CloudUtils.postAccountTask(this.activity, false, null);
    }

    public void onCheckChanged(boolean checked) {
    }

    public void onDialogShown(boolean checked, NearAlertDialog dialog) {
        LogUtil2.debug("CloudRouteActivity", "PrivacyDialog onAgreeNotDismiss");
        // The alert is kept on the activity so the same instance stays reachable after the dialog
        // is shown.
        this.activity.permissionChecker = new RuntimePermissionAlert(this.activity, new CloudRouteAfterGrantedCallback(this, checked, dialog));
        this.activity.permissionChecker.showPermissionDialog();
        // Runs right after the permission dialog is shown, without waiting for the user's grant or
        // denial.
        this.activity.handleAfterAgree(checked, dialog);
        // Auto-login is attempted only once the persisted flag says the license has been shown.
        if (PersistPrefUtils.isLicenseShown(CloudApplication.appContext)) {
            CloudUtils.autoLoginIfNeeded(CloudApplication.appContext);
        }

    }
}
