/*
 * Shows one storage or space dialog chosen by the KEY_TYPE extra, and finishes at once for any
 * other type. Each dialog branch first dismisses a leftover dialog held in its field, then builds
 * a new one through DialogHelper with a listener bound to this activity. The phone-storage dialog
 * offers cleaning only when the system lacks the feature named in cleanFeatureKey.
 */
package com.coloros.cloud.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.util.DialogHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.BaseCommonActivity;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

public class DialogActivity extends BaseCommonActivity {

    private static String TAG = "DialogActivity";

    private NearAlertDialog notEnoughSpaceDialog = null;
    private NearAlertDialog serverStorageDialog = null;
    private NearAlertDialog phoneStorageDialog = null;
    private String cleanFeatureKey = "oppo.phonemanager.disable.clean";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进行对话框显示
        LogUtil2.info(TAG, "initData");
        final Intent intent = getIntent();
        final String key = intent.getStringExtra("KEY_TYPE");
        if ("SERVER_STORAGE_WILL_NOT_ENOUGH".equals(key)) {
            // A missing or non-positive size finishes without a dialog, while 512 shows "512 MB".
            int storage = intent.getIntExtra("NOT_ENOUGH_SPACE", 0);
            if (storage > 0) {
                if (notEnoughSpaceDialog != null) {
                    notEnoughSpaceDialog.dismiss();
                    notEnoughSpaceDialog = null;
                }
                final DialogDismissFinishListener dismissListener = new DialogDismissFinishListener(this);
                notEnoughSpaceDialog = DialogHelper.showMessageDialog(this, storage +" MB" , dismissListener);
            } else {
                finish();
            }
        } else if ("SERVER_STORAGE_NOT_ENOUGH".equals(key)) {
            if (serverStorageDialog != null) {
                serverStorageDialog.dismiss();
                serverStorageDialog = null;
            }
            serverStorageDialog = DialogHelper.showCleanConfirmDialog(this,
                    new DialogActivityDismissListener(this));
        } else if ("PHONE_STORAGE_NOT_ENOUGH".equals(key)) {
            if (phoneStorageDialog != null) {
                phoneStorageDialog.dismiss();
                phoneStorageDialog = null;
            }
            boolean isSupportClean = false;
            // Any exception from the package manager check is swallowed, which leaves
            // isSupportClean false.
            try {
                PackageManager pm = getPackageManager();
                if (pm != null) {
                    // The feature's presence turns cleaning off, hence the negation.
                    isSupportClean = !pm.hasSystemFeature(cleanFeatureKey);
                    LogUtil2.debug(TAG, "hasSystemFeature, isSupportClean = " + isSupportClean);
                }
            } catch (Exception e) {
            }
            phoneStorageDialog = DialogHelper.showPhoneStorageNotEnoughDialog(this, isSupportClean,
                    new DialogCloseListener(this));
        } else if ("SERVER_SPACE_IS_EXPIRE".equals(key) ) {
            final String msg = intent.getStringExtra("KEY_MSG");
            // Defaults to false when the extra is absent.
            final boolean isExpire = intent.getBooleanExtra("SERVER_SPACE_IS_EXPIRE", false);
            // With a missing or empty KEY_MSG no dialog is shown and the activity finishes.
            if (!TextUtils.isEmpty(msg)) {
                // The expiry dialog shares the phoneStorageDialog field with the phone-storage
                // branch.
                if (phoneStorageDialog != null) {
                    phoneStorageDialog.dismiss();
                    phoneStorageDialog = null;
                }
                phoneStorageDialog = DialogHelper.showStorageUpDialog(this, msg, isExpire, new DialogDismissListener(this));
            } else {
                finish();
            }
        } else {
            // An unknown or missing KEY_TYPE ends the activity with no dialog.
            finish();
        }
    }
}
