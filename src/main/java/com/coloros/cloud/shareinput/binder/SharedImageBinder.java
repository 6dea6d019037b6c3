package com.coloros.cloud.shareinput.binder;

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
            thumbnailView = (ImageView) view.findViewById(2131297050);
            typeIcon = (ImageView) view.findViewById(2131297223);
        }
    }

    @Override
    protected void onBindData(ItemModel model) {
        SharedImageItem item = (SharedImageItem) model;
        // Views are looked up once and reused for later binds of this holder.
        if (viewHolder == null) {
            viewHolder = new ThumbnailViews(itemView);
        }
        String path = item.getImagePath();
        // Without an activity nothing is loaded, so the views keep what the previous bind showed.
        if (getActivity() != null) {
            CloudUtils.loadThumbnail(com.android.ex.chips.util.CloudUtils.getGlideManagerForActivity(getActivity()).asBitmap().placeholder(item.getPlaceholder()).transition(BitmapTransitionOptions.withCrossFade()), path, viewHolder.thumbnailView);
            CloudUtils.setFileTypeIcon(viewHolder.typeIcon, item.getMimeType());
        }
    }

    @Override
    protected View onCreateView(@Nullable ViewGroup viewGroup) {
        return inflateLayout(2131492925, viewGroup);
    }
}
