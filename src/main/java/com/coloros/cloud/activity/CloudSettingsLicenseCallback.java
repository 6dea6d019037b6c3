package com.coloros.cloud.activity;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.widget.CloudDialogGenerator;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

/**
 * Agree and cancel both call showNetworkStatement, with true and false. Disagree closes the activity.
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
        this.activity.showNetworkStatement(true);
    }

    @Override
    public void onDisagree() {
        this.activity.finish();
    }

    @Override
    public void onCancelled() {
        this.activity.showNetworkStatement(false);
    }

    @Override
    public void onDialogShown(boolean showCheckBox, NearAlertDialog dialog) {
    }

    @Override
    public void onCheckChanged(boolean checked) {
        this.activity.mNetworkStatementHelper.dismiss();
        LogUtil2.debug("CloudSettingsActivity", "do after agree license");
        this.activity.removeCloudDataPreference();
        // Only a checked box marks the license as shown, opens the home popup and loads the banners
        // (initView's load went out before the agreement and was refused). The permission dialog
        // and the refresh below run either way.
        if (checked) {
            PersistPrefUtils.markLicenseShown(this.activity);
            this.activity.showHomePopupWindow();
            ThreadUtils.runInBackground(new HomeBannerLoadRunnable(this.activity));
            this.activity.setCloudServiceEnabled(false);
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
