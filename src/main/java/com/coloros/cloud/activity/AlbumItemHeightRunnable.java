/*
 * Runnable that sets the height of the item view it was given so it fills the recycler view's
 * space below the image rows. When that space is not larger than the footer container's measured
 * height, the view wraps its content instead. It reads heights when it runs, so it must run after
 * layout.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import android.view.View;
import android.view.ViewGroup;

import text.LogHelper;

class AlbumItemHeightRunnable implements Runnable {
    final AlbumDetailActivity.AlbumAdapter holder;

    final AlbumDetailActivity activity;

    final int position;

    final View itemView;

    AlbumItemHeightRunnable(AlbumDetailActivity.AlbumAdapter holder, AlbumDetailActivity activity, int position,
            View itemView) {
        this.holder = holder;
        this.activity = activity;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void run() {
        int recyclerViewHeight = activity.recyclerView.getHeight();
        int footerViewHeight = holder.footerHolder.getContainer().getHeight();
        LogHelper.logValue("itemRealHeight: ", footerViewHeight, "AlbumDetailActivity");
        // rows needed for the items, four per row
        int line = position / 4 + (position % 4 == 0 ? 0 : 1);
        // For position 6, line = 1 + 1 = 2, and with height 2000, spacing 10, item size 300 and
        // top padding 40: 2000 - 2*10 - 3*300 - 40 = 1040. Position 8 also gives 2 rows, because
        // an exact multiple of four adds no partial row.
        int targetHeight = recyclerViewHeight
                - line * activity.getResources().getDimensionPixelOffset(R.dimen.album_detail_item_spacing)
                - (line + 1) * holder.itemSize
                - activity.recyclerView.getPaddingTop();
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // A target at or below the footer height, including a negative one, falls back to
        // wrap-content.
        if (targetHeight > footerViewHeight) {
            layoutParams.height = targetHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The new LayoutParams height takes effect only after a layout request.
        itemView.requestLayout();
    }
}
