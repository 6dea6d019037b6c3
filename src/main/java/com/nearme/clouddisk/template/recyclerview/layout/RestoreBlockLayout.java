/*
 * Renders a row in the restore list, whose checkbox and click handling depend on whether the
 * listener is in multi-edit mode. In edit mode the base class's listeners are bound, the checkbox
 * shows its selection and the row background is removed. Outside edit mode plain clicks are
 * removed, a long click is passed to the listener, the checkbox is hidden and the saved background
 * is put back. Video and image rows load a rounded thumbnail through ThumbPictureManager; other
 * types load their thumbnail straight into the icon with Glide.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.coloros.cloud.R;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.manager.common.ThumbPictureManager;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseRvAdapter;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.FileBlockItem;

import java.util.HashSet;

public class RestoreBlockLayout<T extends FileBlockItem> extends BaseBlockLayout<T, RestoreBlockLayout.ViewHolder> {

    /**
     * The row background from the first bind that finds one, kept so it can be restored after edit
     * mode has set the background to null.
     */
    private Drawable mItemBackGround = null;

    /**
     * Created on the first video or image row and reused for later binds of this instance.
     */
    private Transformation[] mTransformations;

    /**
     * Binds the base class's listeners only while the listener reports edit mode; a listener that
     * is missing or not a MultiEditModeDao counts as not in edit mode.
     */
    @Override
    protected void bindListener(final ViewGroup parent, @NonNull final View view, final int position, long itemId) {
        final Object listener = getListener();
        boolean isEditModel = false;
        if (listener instanceof MultiEditModeDao) {
            MultiEditModeDao multiEditModeDao = (MultiEditModeDao) listener;
            if (multiEditModeDao.isEditMode()) {
                isEditModel = true;
            }
        }
        if (isEditModel) {
            super.bindListener(parent, view, position, itemId);
        } else {
            if (mViewHolder.mRootView == null) {
                return;
            }
            // Removes any click handler left from edit mode, so outside edit mode only a long
            // click does anything.
            mViewHolder.mRootView.setOnClickListener(null);
            mViewHolder.mRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener is cast to the long-click interface here, and the position is
                    // given as both the position and the id.
                    return ((BaseRvAdapter.OnItemLongClickListener) listener).onItemLongClick(parent, view, position, position);
                }
            });
        }
    }

    @Override
    protected View createView(@Nullable ViewGroup parent) {
        return inflate(R.layout.item_cloud_disk_restore, parent);
    }

    @Override
    public void onViewRecycled() {
        // This checks the activity, not the listener used elsewhere. When it matches, a listener
        // that ignores changes replaces the checkbox's state listener on the recycled row.
        Object obj = getActivity();
        if (obj instanceof MultiEditModeDao) {
            mViewHolder.mCheckBox.setOnStateChangeListener(new InnerCheckBox.OnStateChangeListener() {
                @Override
                public void onStateChanged(InnerCheckBox view, int state) {
                }
            });
        }
    }

    public static class ViewHolder extends RootViewHolder {

        final ImageView mIcon;

        final TextView mTitle;

        final TextView mDesc;

        final NearCheckBox mCheckBox;

        protected ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mDesc = view.findViewById(R.id.desc);
            mIcon = view.findViewById(R.id.icon);
            mCheckBox = view.findViewById(R.id.file_check_box);
        }
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder(getView());
    }

    @Override
    protected void updateView(FileBlockItem item) {
        mViewHolder.mTitle.setText(item.getTitle());
        mViewHolder.mDesc.setText(item.getDesc());
        int fileType = item.getFileType();
        final Activity activity = getActivity();
        // The background is read before the edit-mode branch below can set it to null, so the
        // first bind outside edit mode keeps the real drawable.
        final Drawable rootViewBgDraw = mViewHolder.mRootView.getBackground();
        if (fileType == FileType.VIDEO_TYPE || fileType == FileType.IMAGE_TYPE) {
            if (mTransformations == null) {
                mTransformations = new Transformation[]{
                        new CenterCrop(),
                        new RoundedCorners(ThumbnailHelper.DEFAULT_ICON_RADIUS)
                };
            }
            // The item's data, download path and thumbnail are passed together with the small
            // picture size and the transformations built above.
            ThumbPictureManager.loadCdImg(activity, item.getData(), item.getDownloadPath(),
                    mViewHolder.mIcon, item.getThumbnail(), ThumbPictureManager.DEAFAULT_SMALL_PICTURE_SIZE,
                    true, 2, mTransformations);
        } else {
            // Records the item's id on the icon view under the image tag key before the thumbnail
            // is loaded.
            mViewHolder.mIcon.setTag(R.id.tag_image_id, item.getId());
            CloudUtils.getGlideManagerForActivity(activity)
                    .load(item.getThumbnail()).into(mViewHolder.mIcon);
        }
        // Only the first non-null background is kept. Later binds in edit mode read null and leave
        // the saved value as it is.
        if (mItemBackGround == null && rootViewBgDraw != null) {
            mItemBackGround = rootViewBgDraw;
        }
        Object obj = getListener();
        if (obj instanceof MultiEditModeDao) {
            MultiEditModeDao multiEditModeDao = (MultiEditModeDao) obj;
            boolean isEditMode = multiEditModeDao.isEditMode();
            mViewHolder.mRootView.setBackground(isEditMode ? null : mItemBackGround);
            mViewHolder.mCheckBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            if (isEditMode) {
                HashSet map = multiEditModeDao.getSelectedMap();
                // Selection is matched by item id. The state is only set in edit mode, since the
                // checkbox is gone outside it.
                mViewHolder.mCheckBox.setState(map.contains(item.getId()) ? InnerCheckBox.getSelectAllState() : InnerCheckBox.getUncheckedState());
            }
        }
    }
}
