package com.coloros.cloud.activity;

import androidx.recyclerview.widget.GridLayoutManager;

/*
 * Lets the footer (the last item, view type 1) of AlbumDetailActivity's grid take the whole row.
 */
class AlbumSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final AlbumDetailActivity activity;

    AlbumSpanSizeLookup(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        // The footer takes every span, for example 4 of 4 in a four-column grid; every other item
        // takes one.
        return activity.adapter.getItemViewType(position) == 1 ? activity.layoutManager.getSpanCount() : 1;
    }

}
