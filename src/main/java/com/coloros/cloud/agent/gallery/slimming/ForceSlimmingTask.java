/*
 * Runs one forced slimming pass, started on a new thread by SlimmingUtils.scheduleStartSlimming.
 * It reads matching gallery rows page by page, passes each page to SlimmingUtils.processSlimming
 * with forced set, and adds up how many images were replaced. The low-storage state and the query
 * are fixed once when the run starts. The gallery-slimming self-protection is removed whether the
 * loop ends normally or by exception.
 */
package com.coloros.cloud.agent.gallery.slimming;

import android.content.Context;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.agent.gallery.db.GalleryDataSync;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;

import java.util.List;

final class ForceSlimmingTask implements Runnable {
    final Context context;

    ForceSlimmingTask(Context context) {
        this.context = context;
    }

    public void run() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            GalleryDataSync instance = GalleryDataSync.getInstance();
            boolean isLowStorage = SlimmingUtils.isLowStorage(this.context);
            String buildQuery = SlimmingUtils.buildQuery(isLowStorage);
            int pageSize = GallerySlimLimitHelper.getLimitValues().getForcePageSize();
            // The cap is checked only before a page, so the total can pass it by up to one page.
            // With a limit of 100 and pages that slim 60 and then 50, the loop stops at 110.
            int slimmedCount = 0;
            // Checked before each page: the running slimmed-image total against
            // getForceCapacityLimit, the sync and slimming switches, and battery level. A drop in
            // battery stops the run between pages.
            while (slimmedCount < GallerySlimLimitHelper.getLimitValues().getForceCapacityLimit() && RuntimeEnvironment.isGallerySyncOpen() && PrefUtils.isGallerySlimming(this.context) && SlimmingUtils.canForceSlimming()) {
                // Each page is read from offset 0. Rows that processSlimming replaces get
                // _is_original_file=0 and leave the query, so the next read sees the following
                // rows.
                List galleryData = instance.getGalleryData(this.context, null, null, buildQuery, null, "_original_data COLLATE NOCASE LIMIT 0 , " + pageSize);
                if (galleryData == null || galleryData.isEmpty()) {
                    break;
                }
                int processSlimming = SlimmingUtils.processSlimming(this.context, galleryData, true, isLowStorage);
                LogUtil2.debug("GallerySlimmingUtils", "forceStartSlimming, size=" + galleryData.size() + ", slim count=" + processSlimming);
                slimmedCount += processSlimming;
                // A page shorter than pageSize means the query had no more rows, so no further
                // read is made.
                if (galleryData.size() < pageSize || galleryData.size() <= 0) {
                    break;
                }
            }
            LogUtil2.debug("GallerySlimmingUtils", "forceStartSlimming, force slim, slim count=" + slimmedCount + ", slim cost time=" + (System.currentTimeMillis() - currentTimeMillis));
            LogUtil2.debug("GallerySlimmingUtils", "forceStartSlimming, remove protected slimming.");
            SelfProtectUtils.getInstance(this.context).removeProtect("type_gallery_slimming");
        } catch (Exception e) {
            LogUtil2.debug("GallerySlimmingUtils", "forceStartSlimming, run, e=" + e);
            e.printStackTrace();
            // Removing protection here as well means a failure partway through does not leave it
            // held.
            SelfProtectUtils.getInstance(this.context).removeProtect("type_gallery_slimming");
        }
    }
}
