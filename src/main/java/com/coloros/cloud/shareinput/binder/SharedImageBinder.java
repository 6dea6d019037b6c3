/*
 * Displays a SharedImageItem as a thumbnail plus a file-type icon. The two views are looked up on
 * the first bind and cached in ThumbnailViews for later binds; each bind loads the item's file
 * path through the activity's Glide manager as a bitmap, with the item's placeholder and a
 * cross-fade, and picks the icon from the item's MIME type. The layout is item_share_input_image.
 */
package com.coloros.cloud.shareinput.binder;

import com.coloros.cloud.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.coloros.cloud.shareinput.item.SharedImageItem;
import com.coloros.cloud.ui.holder.ItemHolder;
import com.coloros.cloud.ui.holder.ItemModel;
import com.coloros.cloud.util.CloudUtils;

public class SharedImageBinder extends ItemHolder {
    private ThumbnailViews viewHolder;

    private static class ThumbnailViews {
        final ImageView thumbnailView;
        final ImageView typeIcon;

        ThumbnailViews(View view) {
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            typeIcon = (ImageView) view.findViewById(R.id.share_type_icon);
        }
    }

    @Override
    protected void onBindData(ItemModel model) {
        SharedImageItem item = (SharedImageItem) model;
        if (viewHolder == null) {
            viewHolder = new ThumbnailViews(itemView);
        }
        String path = item.getImagePath();
        // Both steps are skipped while no activity is available, because the Glide request manager
        // is obtained per activity.
        if (getActivity() != null) {
            CloudUtils.loadThumbnail(com.android.ex.chips.util.CloudUtils.getGlideManagerForActivity(getActivity()).asBitmap().placeholder(item.getPlaceholder()).transition(BitmapTransitionOptions.withCrossFade()), path, viewHolder.thumbnailView);
            CloudUtils.setFileTypeIcon(viewHolder.typeIcon, item.getMimeType());
        }
    }

    @Override
    protected View onCreateView(@Nullable ViewGroup viewGroup) {
        return inflateLayout(R.layout.item_share_input_image, viewGroup);
    }
}
