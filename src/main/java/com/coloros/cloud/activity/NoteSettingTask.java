/*
 * Task that reads the note big-file auto-sync mode and posts NoteSyncStatusTextTask to the main
 * thread to show it as open or closed.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.ThreadUtils;

class NoteSettingTask implements Runnable {
    final CloudSettingsActivity activity;

    NoteSettingTask(CloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int mode = CloudUtils.getBigFileAutoSyncState(CloudApplication.appContext, "note");
        boolean state = false;
        // Modes 1 and 2 count as on; any other value, such as 0, counts as off.
        if (mode == 1 || mode == 2) {
            state = true;
        }
        ThreadUtils.runOnMainThread(new NoteSyncStatusTextTask(this, state));
    }
}
