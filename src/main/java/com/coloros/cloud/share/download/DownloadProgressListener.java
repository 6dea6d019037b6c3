/*
 * Records one file's percent on the owner's item list, recomputes an overall percentage weighted
 * by each item's size and count, and pushes it to the owner's progress display.
 */
package com.coloros.cloud.share.download;

import app.upload.callback.ProgressHandler;
import com.coloros.cloud.util.LogUtil2;

class DownloadProgressListener implements ProgressHandler {

    /*
     * 实现进度监听，然后更新进度条
     */
    @Override
    public void onProgress(String fileid, double percent) {
        LogUtil2.info("ShareManuDownloadManager", "progress  fileId" + fileid + " percent "+percent);
        // Holding the items lock keeps the single-item update and the weighted sum consistent with
        // other threads using the same list.
        synchronized (owner.items) {
            ShareDownloadManager.DownloadItem con = owner.items.findItem(fileid);
            if (con != null) {
                con.setProgress(percent);
            }
            double progress = 0;
            for (ShareDownloadManager.DownloadItem temp : owner.items.getList()) {
                progress += temp.getProgress() * temp.getSize() * temp.getCount();
            }
            // The weighted sum is divided by the total size and lowered by 0.08 when it exceeds
            // 0.085. For example, 0.5 becomes 0.42 and is shown as 42, while 0.08 is kept and
            // shown as 8.
            progress = progress/owner.items.getTotalSize();
            if(progress > 0.085){
                progress = progress - 0.08;
            }
            // intValue truncates, so 41.9 is shown as 41.
            int p = Double.valueOf(progress * 100).intValue();
            owner.updateProgress(p);
        }
    }

    final ShareDownloadManager owner;

    DownloadProgressListener(ShareDownloadManager manager) {
        owner = manager;
    }
}
