package com.coloros.cloud.activity;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.widget.CloudDialogGenerator;
import com.heytap.nearx.uikit.widget.dialog.m;

/**
 * Agree and cancel both call access$6800, with true and false. Disagree closes the activity.
 */
class CloudSettingsLicenseCallback implements CloudDialogGenerator.DialogCallback {
    final CloudSettingsActivity activity;

    /**
     * The runnable argument is not kept.
     */
    CloudSettingsLicenseCallback(CloudSettingsActivity.ConnectStatementRunnable connectStatementRunnable,
            CloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        CloudSettingsActivity.access$6800(this.activity, true);
    }

    @Override
    public void onDisagree() {
        this.activity.finish();
    }

    @Override
    public void onCancelled() {
        CloudSettingsActivity.access$6800(this.activity, false);
    }

    @Override
    public void onDialogShown(boolean showCheckBox, m dialog) {
    }

    @Override
    public void onCheckChanged(boolean checked) {
        this.activity.mNetworkStatementHelper.dismiss();
        LogUtil2.debug("CloudSettingsActivity", "do after agree license");
        CloudSettingsActivity.access$3400(this.activity);
        // Only a checked box marks the license as shown and opens the home popup. The permission
        // dialog and the refresh below run either way.
        if (checked) {
            PersistPrefUtils.markLicenseShown(this.activity);
            this.activity.showHomePopupWindow();
            CloudSettingsActivity.access$7000(this.activity, false);
        }
        // The permission checker is created on first use and reused on later calls.
        if (this.activity.mPermissionChecker == null) {
            this.activity.mPermissionChecker =
                    new RuntimePermissionAlert(this.activity, new BackupSettingsPermissionCallback(this));
        }
        this.activity.mPermissionChecker.showPermissionDialog();
        this.activity.refreshBannerAndData();
    }
}
