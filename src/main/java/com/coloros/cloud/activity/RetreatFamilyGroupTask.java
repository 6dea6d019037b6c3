/*
 * Main-thread end of StorageCheckTask's leave-family-group request: it hides the loading dialog
 * and, on non-release builds, toasts the outcome flag. It is skipped if the activity is gone.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudUtils2;

class RetreatFamilyGroupTask implements Runnable {
    final StorageCheckTask owner;
    final boolean enabled;

    RetreatFamilyGroupTask(StorageCheckTask owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (!owner.activity.isActivityAlive()) {
            return;
        }
        owner.activity.hideLoadingDialog();
        // Release builds show no toast, so there the result only closes the loading dialog.
        if (!DefaultURLFactory.RELEASE_BUILD) {
            CloudUtils2.showShortToast(owner.activity.getHostContext(), LogHelper.newMessage("retreatFamilyGroup = ").append(enabled).toString());
        }
    }
}
