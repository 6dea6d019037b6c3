/*
 * Main-thread update that pushes one space-usage result into the settings activity's space
 * preference and sets the activity's operation-allowed flag from the error code. It does nothing
 * once the activity is destroyed or has lost its host context.
 */
package com.coloros.cloud.activity;

import java.util.ArrayList;

class ActivityUpdateTask implements Runnable {
    final CloudSettingsActivity activity;
    final int errorCode;
    final long totalSize;
    final String spaceInfo;
    final boolean insufficient;
    final ArrayList moduleList;
    final boolean clearModules;

    ActivityUpdateTask(CloudSettingsActivity activity, int errorCode, long totalSize, String spaceInfo, boolean insufficient, ArrayList moduleList, boolean clearModules) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.totalSize = totalSize;
        this.spaceInfo = spaceInfo;
        this.insufficient = insufficient;
        this.moduleList = moduleList;
        this.clearModules = clearModules;
    }

    @Override
    public void run() {
        // The result can arrive after teardown, so a gone activity returns before any preference
        // or flag is touched.
        if (activity.isDestroyed() || activity.getHostContext() == null) {
            return;
        }
        // A 403 blocks operations (after asking for a re-sign-in) when they were allowed. Any other
        // code allows them again.
        if (403 == errorCode) {
            if (activity.mIsOperationAllowed && activity.dealErrorResponse(errorCode)) {
                activity.mIsOperationAllowed = false;
            }
        } else {
            activity.mIsOperationAllowed = true;
        }
        activity.spacePreference.setTotalSize(totalSize);
        activity.spacePreference.setSpaceInfo(spaceInfo);
        activity.spacePreference.setSpaceInsufficient(insufficient);
        activity.spacePreference.setModuleEntityList(moduleList, errorCode);
        // When clearModules is set, the list just applied is replaced by null, so the preference
        // ends with no module entries while still receiving the same error code.
        if (clearModules) {
            activity.spacePreference.setModuleEntityList(null, errorCode);
        }
    }
}
