/*
 * Span-size rule that reads the owning ImageGridAdapter's itemList and fullSpanPositions on every
 * call. An empty itemList or null fullSpanPositions gives every position one column.
 */
package com.coloros.cloud.ui.holder;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final ImageGridAdapter owner;
    final RecyclerView.LayoutManager layoutManager;

    GridSpanLookup(ImageGridAdapter adapter, RecyclerView.LayoutManager manager) {
        this.owner = adapter;
        this.layoutManager = manager;
    }

    @Override
    public int getSpanSize(int items) {
        // Listed positions take the whole row
        if (this.owner.itemList.size() > 0 && null != this.owner.fullSpanPositions && this.owner.fullSpanPositions.contains(items)) {
            // With a span count of 4, a listed position returns 4; the cast needs the manager to
            // be a GridLayoutManager.
            return ((GridLayoutManager)this.layoutManager).getSpanCount();
        } else {
            return 1;
        }
    }
}
