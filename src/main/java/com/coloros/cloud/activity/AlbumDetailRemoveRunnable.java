/*
 * Removes from the detail activity's pending image list the shared images whose MD5 equals the
 * entry id, but only when the ratio is exactly 1.0. It then refreshes the adapter, and only if at
 * least one image was removed.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.share.album.db.SharedImageEntity;

import java.util.Iterator;

class AlbumDetailRemoveRunnable implements Runnable {
    final double ratio;
    final AlbumDetailActivity activity;
    final String entryId;

    AlbumDetailRemoveRunnable(AlbumDetailActivity.AlbumSyncCallback callback, double ratio, AlbumDetailActivity activity, String entryId) {
        this.ratio = ratio;
        this.activity = activity;
        this.entryId = entryId;
    }

    public void run() {
        // The absolute difference can only be <= 0 when the ratio equals 1.0 exactly; 0.999 or
        // 1.001 skip all work.
        if (Math.abs(this.ratio - 1.0D) <= 0.0D) {
            boolean removed = false;
            if (!this.activity.pendingImages.isEmpty()) {
                Iterator iterator = this.activity.pendingImages.iterator();

                while (iterator.hasNext()) {
                    SharedImageEntity entity = (SharedImageEntity) iterator.next();
                    // The loop keeps going after a match, so duplicate entries with the same MD5
                    // are also targeted.
                    if (entity.getMd5().equals(this.entryId)) {
                        // Removal happens under the list lock that guards pendingImages.
                        synchronized (AlbumDetailActivity.lock) {
                            this.activity.pendingImages.remove(entity);
                            removed = true;
                        }
                    }
                }
            }

            // No refresh is done when nothing matched or the list was empty.
            if (removed) {
                this.activity.adapter.notifyDataSetChanged();
            }
        }

    }
}
