/*
 * Long-press handler for a grid cell. Outside edit mode it starts edit mode, clicks the cell's
 * parent, and vibrates.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.util.VibratorHelper;

class AlbumItemLongClickListener implements View.OnLongClickListener {
    final AlbumDetailActivity.ImageViewHolder itemHolder;

    final AlbumDetailActivity activity;

    AlbumItemLongClickListener(AlbumDetailActivity.AlbumAdapter holder, AlbumDetailActivity activity,
            AlbumDetailActivity.ImageViewHolder itemHolder) {
        this.activity = activity;
        this.itemHolder = itemHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!activity.editMode) {
            activity.startEditMode();
            // The parent's click handler runs with edit mode already on.
            itemHolder.getParent().performClick();
            VibratorHelper.vibrate(activity, 1);
            return true;
        }
        // In edit mode the long press is left unconsumed.
        return false;
    }
}
