/*
 * Binds one cloud-disk file or folder row: title, two description lines, thumbnail, a disabled
 * mask, a not-downloaded label or folder arrow, and a multi-select checkbox. Image and video
 * thumbnails go through ThumbPictureManager with a crop-and-round transform that is built once and
 * reused. Other file types show the item's own drawable through Glide. The row's original
 * background is remembered on the first bind so disabled rows can drop it and enabled rows can get
 * it back. Edit mode and selection are read from the listener when it implements MultiEditModeDao.
 * onViewRecycled swaps in an empty checkbox state listener.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.coloros.cloud.R;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.manager.common.MD5CheckFileManager;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.FileBlockItem;

import java.util.HashSet;

public class FileBlockLayout<T extends FileBlockItem> extends BaseBlockLayout<T, FileBlockLayout.ViewHolder> {

    /**
     * Background captured from the first bound row that has one. It is needed because a disabled
     * row's background is set to null, and reading it back later would give nothing to restore.
     */
    private Drawable mItemBackGround = null;

    // 缩略图的裁剪与圆角变换
    private Transformation[] mTransformations;

    @Override
    protected View createView(@Nullable ViewGroup viewGroup) {
        return inflate(R.layout.item_cloud_disk_file, viewGroup);
    }

    @Override
    protected void updateView(T item) {
        mViewHolder.mTitle.setText(item.getTitle());
        mViewHolder.mDesc.setText(item.getDesc());
        mViewHolder.mDescData.setText(item.getDescData());

        Drawable background = mViewHolder.mRootView.getBackground();
        // The capture happens only once, so a later null background from a disabled row never
        // overwrites the saved one.
        if (mItemBackGround == null && background != null) {
            mItemBackGround = background;
        }

        boolean enable = item.isEnable();
        mViewHolder.mRootView.setBackground(enable ? mItemBackGround : null);
        // Disabled items lose their background and show the mask view on top; enabled items keep
        // the saved background and hide the mask.
        mViewHolder.mMaskView.setVisibility(enable ? View.GONE : View.VISIBLE);
        Activity activity = getActivity();
        int fileType = item.getFileType();
        Drawable thumbnail = item.getThumbnail();
        // For images and videos, the item's thumbnail drawable is handed to loadCdImg along with
        // the data and download path.
        if (fileType == FileType.VIDEO_TYPE || fileType == FileType.IMAGE_TYPE) {
            //本地图片使用原图缩略图异步加载
            if (mTransformations == null) {
                // 缩放
                CenterCrop centerCrop = new CenterCrop();
                // 圆角
                RoundedCorners centerRound = new RoundedCorners(ThumbnailHelper.DEFAULT_ICON_RADIUS);
                // Created on the first media bind and shared by all later media binds of this
                // layout.
                mTransformations = new Transformation[]{centerCrop, centerRound};
            }
            ThumbPictureManager.loadCdImg(activity, item.getData(), item.getDownloadPath(), mViewHolder.mIcon,
                    thumbnail, ThumbPictureManager.DEAFAULT_SMALL_PICTURE_SIZE, true, 2,
                    mTransformations);
        } else {
            // The item id is stored on the icon under tag_image_id before Glide loads the item's
            // drawable, using the same drawable as its placeholder.
            mViewHolder.mIcon.setTag(R.id.tag_image_id, item.getId());
            CloudUtils.getGlideManagerForActivity(activity).load(thumbnail).placeholder(thumbnail).into(mViewHolder.mIcon);
        }
        // Folders always hide the not-downloaded label and show the arrow. For files,
        // MD5CheckFileManager decides the label and the arrow is hidden.
        if (item.isDir()) {
            mViewHolder.mNotDownLoadLabel.setVisibility(View.GONE);
            mViewHolder.mInfoArrow.setVisibility(View.VISIBLE);
        } else {
            MD5CheckFileManager.dealWithNotDownloadLabel(activity, item, mViewHolder.mNotDownLoadLabel);
            mViewHolder.mInfoArrow.setVisibility(View.GONE);
        }

        Object listener = getListener();
        // If the listener is not a MultiEditModeDao, the checkbox visibility and state are not
        // changed on this bind.
        if (listener instanceof MultiEditModeDao) {
            MultiEditModeDao multiEditModeDao = (MultiEditModeDao) listener;
            boolean isEditMode = multiEditModeDao.isEditMode();
            mViewHolder.mCheckBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            if (isEditMode) {
                // Selection is keyed by item id. A row is checked only when its id is in the set.
                HashSet selectedMap = multiEditModeDao.getSelectedMap();
                mViewHolder.mCheckBox.setState(
                        selectedMap.contains(item.getId()) ? InnerCheckBox.Companion.getCheckedState()
                                : InnerCheckBox.Companion.getUncheckedState());
                // In edit mode a folder's arrow is hidden, so the checkbox takes its place.
                if (item.isDir()) {
                    mViewHolder.mInfoArrow.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected FileBlockLayout.ViewHolder getViewHolder() {
        return new FileBlockLayout.ViewHolder(getView());
    }

    @Override
    public void onViewRecycled() {
        // Runs only when the activity, not the listener, implements MultiEditModeDao. The no-op
        // listener replaces any state listener left on the reused checkbox.
        if (getActivity() instanceof MultiEditModeDao) {
            mViewHolder.mCheckBox.setOnStateChangeListener(new InnerCheckBox.OnStateChangeListener() {
                @Override
                public void onStateChanged(InnerCheckBox innerCheckBox, int newState) {
                    // 空监听，替换之前设置的状态监听
                }
            });
        }
    }

    /**
     * Caches the row's eight child views, looked up once per inflated row.
     */
    public static class ViewHolder extends RootViewHolder {

        final TextView mTitle;
        final TextView mDesc;
        final TextView mDescData;
        final ImageView mIcon;
        final NearCheckBox mCheckBox;
        final ImageView mInfoArrow;
        final ImageView mNotDownLoadLabel;
        final View mMaskView;

        protected ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mDesc = view.findViewById(R.id.desc);
            mDescData = view.findViewById(R.id.desc_data);
            mIcon = view.findViewById(R.id.icon);
            mInfoArrow = view.findViewById(R.id.info_arrow);
            mNotDownLoadLabel = view.findViewById(R.id.not_download_label);
            mCheckBox = view.findViewById(R.id.file_check_box);
            mMaskView = view.findViewById(R.id.mask_view);
        }
    }
}
