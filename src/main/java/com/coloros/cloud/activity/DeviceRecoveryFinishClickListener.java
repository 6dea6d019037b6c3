/*
 * Finishes the recovery process activity when the bound view is clicked; the activity reference is
 * fixed at construction.
 */
package com.coloros.cloud.activity;

import android.view.View;

class DeviceRecoveryFinishClickListener implements View.OnClickListener {
    final DeviceRecoveryProcessActivity activity;

    DeviceRecoveryFinishClickListener(DeviceRecoveryProcessActivity deviceRecoveryProcessActivity) {
        activity = deviceRecoveryProcessActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
