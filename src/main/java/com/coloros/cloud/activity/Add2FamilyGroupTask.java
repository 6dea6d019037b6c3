/*
 * Runnable that ends an add-to-family-group request: it hides the loading dialog and, on
 * non-release builds, shows a toast with the request's boolean outcome.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudUtils2;

class Add2FamilyGroupTask implements Runnable {
    final StorageSettingsActivityNew activity;
    final boolean enabled;

    /**
     * The first argument is not kept; only the activity and the result flag are stored.
     */
    Add2FamilyGroupTask(StorageSettingsActivityNew.AddFamilySpaceGroupTask addFamilySpaceGroupTask, StorageSettingsActivityNew activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (!activity.isActivityAlive()) {
            return;
        }
        activity.hideLoadingDialog();
        if (!DefaultURLFactory.RELEASE_BUILD) {
            CloudUtils2.showShortToast(activity.getHostContext(), LogHelper.newMessage("add2FamilyGroup = ").append(enabled).toString());
        }
    }
}
