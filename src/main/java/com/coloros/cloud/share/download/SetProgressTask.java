/*
 * Sets a progress value on the manager's dialog; updateProgress posts it with runOnUiThread so the
 * dialog is updated on the UI thread.
 */
package com.coloros.cloud.share.download;

class SetProgressTask implements Runnable {

    final ShareDownloadManager manager;
    final int progress;
    SetProgressTask(ShareDownloadManager manager, int progress) {
        this.manager = manager;
        this.progress = progress;
    }

    @Override
    public void run() {
        manager.dialog.setProgress(progress);
    }
}
