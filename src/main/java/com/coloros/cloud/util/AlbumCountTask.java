/*
 * Runnable that, when run, reports a cluster event count under the fixed key album_count through
 * CloudUtils.
 */
package com.coloros.cloud.util;

import android.app.Activity;

import com.android.ex.chips.util.CloudUtils;

final class AlbumCountTask implements Runnable {
    final Activity activity;

    AlbumCountTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        CloudUtils.reportClusterEventCount("album_count");
    }
}
