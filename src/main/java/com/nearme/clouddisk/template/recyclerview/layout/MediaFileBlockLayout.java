/*
 * Binds one media-file row in a recycler list: it inflates the row, finds its child views once in
 * a holder, and on each update sizes and fills the thumbnail, the texts and the selection checkbox
 * from a MediaFileBlockItem. File types 16 and 4 get an image loaded through Glide with crop and
 * rounded corners; every other type shows the item's static icon. The checkbox state is set only
 * when the listener implements MultiEditModeDao.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.coloros.cloud.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.data.bean.list.MediaFile;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.MediaFileBlockItem;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.HashSet;

public class MediaFileBlockLayout extends BaseBlockLayout<MediaFileBlockItem, MediaFileBlockLayout.ViewHolder> {

    /**
     * Built lazily on the first image row and then reused for every later bind of this layout
     * instance, so the crop and corner objects are not reallocated per row.
     */
    private Transformation[] mTransformations;

    @Override
    protected View createView(ViewGroup parent) {
        return inflate(R.layout.item_cloud_disk_media_file, parent);
    }

    /**
     * Caches the row's child views so updateView does no findViewById lookups on each bind.
     */
    protected static class ViewHolder extends RootViewHolder {

        final ImageView mImageView;

        final TextView mTitle;

        final TextView mDesc;

        final TextView mDescData;

        final NearCheckBox mCheckBox;

        protected ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image_view);
            mCheckBox = view.findViewById(R.id.btn_check);
            mTitle = view.findViewById(R.id.media_title);
            mDesc = view.findViewById(R.id.media_desc);
            mDescData = view.findViewById(R.id.desc_data);
        }
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder(getView());
    }

    @Override
    protected void updateView(MediaFileBlockItem item) {
        // The icon is made square; both sides take the single size the item supplies, and the
        // params are changed in place.
        ViewGroup.LayoutParams imgParams = mViewHolder.mImageView.getLayoutParams();
        imgParams.height = item.getIconHeightWidth();
        imgParams.width = item.getIconHeightWidth();
        final MediaFile data = item.getData();
        int filetype = item.getFileType();
        if (filetype == 16 || filetype == 4) {
            // Created once, in crop-then-round order, so the image fills the square before its
            // corners are clipped.
            if (mTransformations == null) {
                mTransformations = new Transformation[]{
                        new CenterCrop(),
                        new RoundedCorners(ResourceUtil.getDimensionPixelOffset(R.dimen.media_file_corner_radius))
                };
            }
            // The item's icon acts as the placeholder until the image at the item's path or URI is
            // ready, then cross-fades in.
            GlideImageLoader.loadImage(CloudUtils.getGlideManagerForActivity(getActivity())
                    .asBitmap().transition(BitmapTransitionOptions.withCrossFade())
                    .placeholder(item.getIcon())
                    .transform(mTransformations), item.getImgPath(), item.getUri(), mViewHolder.mImageView);

        } else {
            // Clearing Glide's request first stops an earlier load for this reused view from
            // replacing the static icon once it finishes.
            CloudUtils.getGlideManagerForActivity(getActivity()).clear(mViewHolder.mImageView);
            mViewHolder.mImageView.setImageDrawable(item.getIcon());
        }

        mViewHolder.mTitle.setText(item.getDisplayName());
        mViewHolder.mDesc.setText(item.getUnit());
        mViewHolder.mDescData.setText(item.getYmdDate());

        Object obj = getListener();
        // The selected set holds MediaFile objects, so the match is on the row's data and not on
        // an id. Both states are always set, because a reused row may still show an earlier row's
        // state.
        if (obj instanceof MultiEditModeDao) {
            HashSet map = ((MultiEditModeDao) obj).getSelectedMap();
            mViewHolder.mCheckBox.setState(map.contains(data) ? InnerCheckBox.getSelectAllState() : InnerCheckBox.getUncheckedState());
        }
    }
}
