/*
 * Runnable that applies an album auto-sync change. It reports the change and sets the album
 * auto-sync flag from triggerReceiver. True cancels album file sync and re-arms the sync alarm.
 * False notifies the agent manager, enables and starts album file sync, and clears the alarm when
 * nothing else needs it.
 */
package com.coloros.cloud;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.PrefUtils;

class GalleryBackupTask implements Runnable
{
    final Main main;
    final boolean triggerReceiver;

    GalleryBackupTask(Main main, boolean flag)
    {
        this.main = main;
        triggerReceiver = flag;
    }

    @Override
    public void run() {
        CloudUtils.reportSwitchChange(((AppComponentImpl) main.component).getContext(), "album", "Main_doGalleryBackup", triggerReceiver);
        if (main.syncManager != null) {
            main.syncManager.setAutoSyncEnabled("album", triggerReceiver, false);
        }
        // The flag picks one of two paths: true stops album file sync, false turns it on and
        // starts it.
        if (triggerReceiver) {
            if (main.fileSyncManager != null) {
                main.fileSyncManager.cancelSync("album");
            }
            SyncAlarmManager.setAutoSyncAlarm(((AppComponentImpl) main.component).getContext());
        } else {
            AppComponentImpl.getInstance().getAgentManager().onModuleChanged("album");
            if (main.fileSyncManager != null) {
                main.fileSyncManager.setFileSyncEnabled("album", true);
                main.fileSyncManager.startSync("album");
            }
            // The alarm is cleared only when no module is enabled and timed backup is off;
            // otherwise it stays.
            if (!main.agentManager.hasAnyModuleEnabled() && !PrefUtils.isTimingBackupEnabled(((AppComponentImpl) main.component).getContext())) {
                SyncAlarmManager.clearSyncAlarm(((AppComponentImpl) main.component).getContext());
            }
        }
    }
}
