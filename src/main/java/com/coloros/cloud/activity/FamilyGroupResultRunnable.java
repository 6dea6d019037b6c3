/*
 * Finishes family group creation on the main thread: if the storage settings activity is still
 * alive, it hides the loading dialog and opens the next URL, whether or not creation succeeded.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.ToastUtils;

class FamilyGroupResultRunnable implements Runnable {
    final boolean success;
    final AddFamilyGroupRunnable groupRunnable;

    @Override // java.lang.Runnable
    public void run() {
        if (!this.groupRunnable.activity.isActivityAlive()) {
            return;
        }
        this.groupRunnable.activity.hideLoadingDialog();
        // The result toast appears only in non-release builds; release builds show no result
        // message.
        if (!DefaultURLFactory.RELEASE_BUILD) {
            ToastUtils.showToast(this.groupRunnable.activity.getHostContext(), LogHelper.newBuilder("add2FamilyGroup = ").append(this.success).toString());
        }
        this.groupRunnable.activity.openNextUrl();
    }

    FamilyGroupResultRunnable(AddFamilyGroupRunnable addFamilyGroupRunnable, boolean success) {
        this.groupRunnable = addFamilyGroupRunnable;
        this.success = success;
    }
}
