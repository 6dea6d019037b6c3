/*
 * Click handler that acts only in edit mode: it removes one grid position from the activity's
 * selection, unchecks that cell's checkbox and refreshes the title.
 */
package com.coloros.cloud.activity;

import android.view.View;

class AlbumItemUnselectListener implements View.OnClickListener {
    final AlbumDetailActivity.ImageViewHolder itemHolder;

    final int position;

    final AlbumDetailActivity activity;

    AlbumItemUnselectListener(AlbumDetailActivity.AlbumAdapter holder, AlbumDetailActivity activity, int position,
            AlbumDetailActivity.ImageViewHolder itemHolder) {
        this.activity = activity;
        this.position = position;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        if (activity.editMode) {
            // Integer.valueOf makes this remove the position value, not the element at index
            // position.
            activity.selectedPositions.remove(Integer.valueOf(position));
            AlbumDetailActivity.callSetCheckBoxState(activity, itemHolder.getCheckBox(), false);
            activity.updateTitle();
        }
    }
}
