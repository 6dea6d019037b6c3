/*
 * Reads five gallery switch values in one getGlobalStatusMap query and posts them to the
 * activity's uiHandler as a SwitchStateUpdateTask. The query runs on whatever thread runs this
 * task; only the posted task touches views. A key missing from the map counts as false.
 */
package com.coloros.cloud.developer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;

import java.util.HashMap;

class LoadSwitchStateTask implements Runnable {
    final DeveloperActivityNew activity;

    /**
     * Constructor
     *
     * @param activity Activity host for UI configuration
     */
    LoadSwitchStateTask(DeveloperActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HashMap<String, Long> result = GalleryProviderUtils.getGlobalStatusMap(
                AppComponentImpl.getInstance().getContext(),
                new String[] {"key_auto_sync_album", "key_gallery_backup_file", "key_gallery_slimming",
                        "key_gprs_sync_state", "key_gallery_share_album"});
        // load switch state
        final boolean autoSyncAlbum = (result.get("key_auto_sync_album") != null)
                && (result.get("key_auto_sync_album") == 1L);

        // Inverted compared with the others: true when the stored value is 0, so 1 gives false and
        // a missing key also gives false. Comparing the Long with a primitive literal unboxes it,
        // so this is a value comparison, not an identity one.
        final boolean unlimitFile500M = (result.get("key_gallery_backup_file") != null)
                && (result.get("key_gallery_backup_file") == 0);

        final boolean imgSlimmingEnable = (result.get("key_gallery_slimming") != null)
                && (result.get("key_gallery_slimming") == 1L);

        final boolean autoSyncOnGprsEnable = (result.get("key_gprs_sync_state") != null)
                && (result.get("key_gprs_sync_state") == 1L);

        final boolean galleryShare = (result.get("key_gallery_share_album") != null)
                && (result.get("key_gallery_share_album") == 1L);

        // Argument order follows the constructor (album, gprs, slimming, 500M, share), not the
        // order the values were read.
        activity.uiHandler.post(new SwitchStateUpdateTask(this,
                        autoSyncAlbum, autoSyncOnGprsEnable, imgSlimmingEnable,
                        unlimitFile500M, galleryShare));
    }
}
