/*
 * When run, only shows the stored file path as a toast, using the owner manager's context.
 */
package com.coloros.cloud.share.download;

import com.coloros.cloud.util.ToastUtils;

class ThumbRefreshTask implements Runnable {
    final String filePath;
    final ShareDownloadManager owner;

    ThumbRefreshTask(ShareDownloadManager shareOsDownloadManager, String path) {
        this.owner = shareOsDownloadManager;
        this.filePath = path;
    }

    @Override
    public void run() {
        ToastUtils.showToast(this.owner.context,this.filePath);
    }
}
