/*
 * Runnable that starts a gallery backup call on Main when the latest album anchor is unusable.
 */
package com.coloros.cloud;

import com.coloros.cloud.anchor.Anchor;
import com.coloros.cloud.util.LogUtil2;

class GalleryAnchorCheckTask implements Runnable
{
    final Main main;

    GalleryAnchorCheckTask(Main main)
    {
        this.main = main;
    }

    @Override
    public void run() {
        Anchor anchor = main.anchorManager.getLast("album", 1);
        // A missing anchor and a timestamp of -1 are treated alike, and both lead to
        // doGalleryBackup(true).
        if (anchor == null || anchor.getTimestamp() == -1L)
        {
            LogUtil2.w("Main", "init, doGalleryBackup.");
            main.doGalleryBackup(true);
        }
    }
}
