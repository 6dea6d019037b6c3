/*
 * Runnable that pushes the activity's current items into its adapter through updateItems with the
 * flag true.
 */
package com.coloros.cloud.activity;

class AlbumPublishNotifyRunnable implements Runnable {
    final AlbumPublishActivity activity;

    AlbumPublishNotifyRunnable(AlbumPublishActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.adapter.updateItems(this.activity.items, true);
    }
}
