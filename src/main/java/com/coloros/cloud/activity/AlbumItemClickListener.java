/*
 * Handles a click on one image cell of the album detail grid. In edit mode it toggles the cell's
 * selection, keeping the activity's selectedPositions list and the cell's checkbox in step, then
 * refreshes the title. Outside edit mode it caches the cell's bitmap through the adapter and opens
 * the single-photo view. Every value it uses is captured at construction, so it acts on the cell
 * as it was when bound.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;

class AlbumItemClickListener implements View.OnClickListener {
    final AlbumDetailActivity.ImageViewHolder itemHolder;

    final long id;

    final double latitude;

    final SharedImageEntity entity;

    final double longitude;

    final int position;

    final boolean checked;

    final AlbumDetailActivity.AlbumAdapter holder;

    final AlbumDetailActivity activity;

    AlbumItemClickListener(
            AlbumDetailActivity.AlbumAdapter holder,
            AlbumDetailActivity activity,
            AlbumDetailActivity.ImageViewHolder itemHolder,
            int position,
            SharedImageEntity entity,
            boolean checked,
            double latitude,
            double longitude,
            long id) {
        this.holder = holder;
        this.activity = activity;
        this.itemHolder = itemHolder;
        this.position = position;
        this.entity = entity;
        this.checked = checked;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        if (activity.editMode) {
            NearCheckBox checkBox = itemHolder.getCheckBox();
            if (checkBox.getState() == InnerCheckBox.getUncheckedState()) {
                // The contains check stops a position from being added twice; a duplicate would
                // survive one remove(Object) call, which drops only the first match.
                if (!activity.selectedPositions.contains(position)) {
                    activity.selectedPositions.add(position);
                }
                AlbumDetailActivity.callSetCheckBoxState(activity, checkBox, true);
            } else if (checkBox.getState() == InnerCheckBox.getSelectAllState()) {
                // Integer.valueOf selects List.remove(Object); passing the bare int would remove
                // the element at that index instead.
                activity.selectedPositions.remove(Integer.valueOf(position));
                AlbumDetailActivity.callSetCheckBoxState(activity, checkBox, false);
            }
            // Runs on every edit-mode click, including one where the checkbox was in neither state
            // and nothing changed.
            activity.updateTitle();
        } else {
            // The bitmap for this cell's uri is cached, with the entity's orientation and media
            // type, before the single-photo view opens.
            AlbumDetailActivity.AlbumAdapter.cacheCurrentBitmap(holder, itemHolder.uri, entity.getOrientation(), checked,
                    entity.getMediaType());
            AlbumDetailActivity.openSinglePhoto(activity, position, latitude, longitude, id);
        }
    }
}
