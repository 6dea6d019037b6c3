package com.coloros.cloud.share.download;

import android.widget.Toast;

/**
 * Run on the UI thread once a save ends: shows its result text (saved, cancelled, failed).
 */
class PrepareResultListener implements Runnable {
    final ShareDownloadManager manager;
    final String content;

    PrepareResultListener(ShareDownloadManager manager, String content) {
        this.manager = manager;
        this.content = content;
    }

    @Override
    public void run() {
        if (manager.context != null && content != null) {
            Toast.makeText(manager.context, content, Toast.LENGTH_SHORT).show();
        }
    }
}
