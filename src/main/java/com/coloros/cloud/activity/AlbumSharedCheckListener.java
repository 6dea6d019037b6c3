/*
 * Copies a compound button's checked state into the activity's syncing flag, which
 * AlbumDeleteConfirmListener reads after saving to the gallery.
 */
package com.coloros.cloud.activity;

import android.widget.CompoundButton;

class AlbumSharedCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AlbumDetailActivity activity;

    AlbumSharedCheckListener(AlbumDetailActivity albumDetailActivity) {
        activity = albumDetailActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.syncing = isChecked;
    }
}
