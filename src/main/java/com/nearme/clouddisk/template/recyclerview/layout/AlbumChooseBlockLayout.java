/*
 * Binds one album folder row in a single-choice album picker. createView inflates the row,
 * getViewHolder caches its cover, name, count and radio views, and updateView fills them from the
 * item's AlbumDirEntity. The cover is loaded through Glide as a bitmap with a cross-fade,
 * centre-cropped first and then given rounded corners. The radio button's checked state comes from
 * comparing the album's path with the path reported by the listener, but only when the listener
 * implements SingleChooseDao.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.coloros.cloud.R;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.nearme.clouddisk.dao.SingleChooseDao;
import com.nearme.clouddisk.data.bean.list.AlbumDirEntity;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.AlbumChooseBlockItem;
import com.nearme.clouddisk.util.ResourceUtil;

public class AlbumChooseBlockLayout<T extends AlbumChooseBlockItem> extends
    BaseBlockLayout<T, AlbumChooseBlockLayout.ViewHolder> {

    @Override
    protected View createView(@Nullable ViewGroup viewGroup) {
        return inflate(R.layout.item_album_choose, viewGroup);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder(getView());
    }

    @Override
    protected void updateView(T item) {
        AlbumDirEntity data = item.getData();
        // With no first item URI, nothing is loaded into the cover view, so it is left as it was
        // before this bind.
        if (data.getFirstItemUri() != null) {
            CloudUtils.getGlideManagerForActivity(getActivity()).asBitmap()
                .transition(BitmapTransitionOptions.withCrossFade()).transform(new CenterCrop(),
                    new RoundedCorners(ResourceUtil.getDimensionPixelOffset(R.dimen.album_choose_cover_radius)))
                .load(data.getFirstItemUri()).into(mViewHolder.mImageView);
        }
        mViewHolder.mAlbumName.setText(data.getAlbumDirName());
        // The image count is shown as a plain number with no unit or plural text.
        mViewHolder.mAlbumCount.setText(String.valueOf(data.getDirImgSize()));

        // If the listener is not a SingleChooseDao, the radio button's checked state is not
        // touched on this bind.
        Object listener = getListener();
        if (listener instanceof SingleChooseDao) {
            String selectedAlbumPath = ((SingleChooseDao) listener).getSelectedAlbumPath();
            // TextUtils.equals treats two nulls as equal, so a null album path is checked when the
            // selected path is also null.
            boolean equals = TextUtils.equals(data.getAlbumDirPath(), selectedAlbumPath);
            mViewHolder.mRadioButton.setChecked(equals);
        }

    }

    /**
     * Holds the four child views, looked up once per inflated row so updateView does not search
     * the view tree on each bind.
     */
    protected static class ViewHolder extends RootViewHolder {
        final ImageView mImageView;
        final TextView mAlbumName;
        final TextView mAlbumCount;

        final RadioButton mRadioButton;

        protected ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.album_cover);
            mAlbumName = (TextView) view.findViewById(R.id.album_name);
            mAlbumCount = (TextView) view.findViewById(R.id.album_count);

            mRadioButton = (RadioButton) view.findViewById(R.id.radio);
        }
    }
}
