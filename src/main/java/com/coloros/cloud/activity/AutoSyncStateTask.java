/*
 * Task that reads the album auto-sync value from the gallery provider's global status and records
 * it as the gallery sync switch state. It then posts ManualRecoveryToastTask to the activity
 * handler to show that state.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;

class AutoSyncStateTask implements Runnable {
    final CloudSettingsActivity activity;

    AutoSyncStateTask(CloudSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String[] keys = new String[]{"key_auto_sync_album", "key_gallery_backup_file", "key_gallery_slimming", "key_gprs_sync_state", "key_gallery_share_album"};
        Long value = (Long) GalleryProviderUtils.getGlobalStatusMap(activity.getApplicationContext(), keys).get("key_auto_sync_album");
        // A missing value or one below 1 counts as off; for example 0 turns it off, and 1 or 2
        // turns it on.
        if (value == null || value.longValue() < 1L) {
            RuntimeEnvironment.setGallerySyncSwitchState(false, "com.coloros.gallery3d");
        } else {
            RuntimeEnvironment.setGallerySyncSwitchState(true, "com.coloros.gallery3d");
        }
        activity.handler.post(new ManualRecoveryToastTask(this));
    }
}
