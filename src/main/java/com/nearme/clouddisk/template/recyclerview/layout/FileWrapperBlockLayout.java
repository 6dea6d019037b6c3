/*
 * Binds one local media or folder row, identified by a FileWrapper and its absolute path. Images
 * and videos load from the absolute path through GlideImageLoader with a cross-fade, the item icon
 * as placeholder, and a crop-and-round transform built once. Other types show the icon drawable.
 * When the item has no description yet, it is computed on the disk IO executor: an entry count for
 * folders or a formatted size for files, plus the modification date. The result is cached on the
 * item and posted back to the main thread. The description view is tagged with the path being
 * bound so a late result is applied only if the row still shows that file. Files get a checkbox
 * checked by absolute path; folders get an arrow.
 */
package com.nearme.clouddisk.template.recyclerview.layout;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import com.coloros.cloud.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ex.chips.util.CloudUtils;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.coloros.cloud.image.loader.GlideImageLoader;
import com.coloros.cloud.util.CloudUtils2;
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.NearCheckBox;
import com.nearme.clouddisk.dao.MultiEditModeDao;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockLayout;
import com.nearme.clouddisk.template.recyclerview.delegate.RootViewHolder;
import com.nearme.clouddisk.template.recyclerview.item.FileWrapperBlockItem;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class FileWrapperBlockLayout extends BaseBlockLayout<FileWrapperBlockItem, FileWrapperBlockLayout.ViewHolder> {

    // 缩略图的裁剪与圆角变换
    private Transformation[] mTransformations;

    @Override
    protected View createView(ViewGroup parent) {
        return inflate(R.layout.item_cloud_disk_media_file, parent);
    }

    @Override
    protected void updateView(FileWrapperBlockItem fileItem) {
        int fileType = fileItem.getFileType();
        // Media rows are loaded at 36dp through GlideImageLoader, with the item's icon shown until
        // the bitmap arrives.
        if (fileType == FileType.VIDEO_TYPE || fileType == FileType.IMAGE_TYPE) {
            if (mTransformations == null) {
                CenterCrop centerCrop = new CenterCrop();
                RoundedCorners centerRound = new RoundedCorners(ResourceUtil.getDimensionPixelOffset(R.dimen.media_file_corner_radius));
                mTransformations = new Transformation[]{ centerCrop, centerRound };
            }
            GlideImageLoader.loadImage(CloudUtils.getGlideManagerForActivity(getActivity()).asBitmap()
                            .transition(BitmapTransitionOptions.withCrossFade()).placeholder(fileItem.getIcon())
                            .transform(mTransformations),
                    fileItem.getAbsolutePath(), mViewHolder.mImageView, ResourceUtil.dip2px(36.0F));
        } else {
            Drawable thumbnail = fileItem.getIcon();
            CloudUtils.getGlideManagerForActivity(getActivity()).load(thumbnail).placeholder(thumbnail).into(mViewHolder.mImageView);
        }
        mViewHolder.mTitle.setText(fileItem.getDisplayName());
        String desc = fileItem.getDesc();

        Object listener = getListener();
        // An empty description means the item has not been measured yet. Tagging the view with the
        // path first is what lets the main-thread callback detect that the row was rebound in the
        // meantime.
        if (TextUtils.isEmpty(desc)) {
            mViewHolder.mDesc.setTag(fileItem.getAbsolutePath());
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    // The lookups below touch the file system, which is why they run off the main
                    // thread.
                    FileWrapper data = (FileWrapper) fileItem.getData();
                    String desc;
                    if (fileItem.getFileType() == FileType.DIRECTORY_TYPE) {
                        ArrayList<FileWrapper> fileWrappers = data.listArrayFiles(true);
                        // A null listing counts as zero entries. For example, a folder listing 3
                        // files gives the plural string for 3, and an empty or unreadable folder
                        // gives the string for 0.
                        int size = fileWrappers == null ? 0 : fileWrappers.size();
                        desc = ResourceUtil.getQuantityString(R.plurals.cloud_disk_folder_item_count, size, size);
                    } else {
                        desc = CloudUtils2.formatFileSize(data.length(),
                                CloudDiskManager.getInstance().getContext());
                    }
                    String ymdDate = CloudDiskManager.getInstance().getCloudDiskDateUtils().
                            getYMDDate(new Date(data.lastModified()), false);
                    // Storing the results on the item means the next bind of this item takes the
                    // cached branch and does no more disk work.
                    fileItem.setDesc(desc);
                    fileItem.setDescData(ymdDate);
                    CloudDiskExecutorHelper.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String tag = (String) mViewHolder.mDesc.getTag();
                            // If the row was rebound to another path, or to an already-described
                            // item that cleared the tag, the text is dropped. The item still keeps
                            // its computed values.
                            if (TextUtils.equals(tag, fileItem.getAbsolutePath())) {
                                mViewHolder.mDesc.setText(fileItem.getDesc());
                                mViewHolder.mDescData.setText(fileItem.getDescData());
                            }
                        }
                    });
                }
            });
        } else {
            // Clearing the tag makes any pending background result for this row's previous path
            // fail the comparison.
            mViewHolder.mDesc.setTag(null);
            mViewHolder.mDesc.setText(fileItem.getDesc());
            mViewHolder.mDescData.setText(fileItem.getDescData());
        }

        // Folders hide the checkbox and show the arrow. Files always show the checkbox, whether or
        // not edit mode is on.
        boolean isDir = fileItem.isDir();
        if (isDir) {
            mViewHolder.mCheckBox.setVisibility(View.GONE);
            mViewHolder.mInfoArrow.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
            mViewHolder.mInfoArrow.setVisibility(View.GONE);
            if (listener instanceof MultiEditModeDao) {
                // 获取选择的map
                HashSet selectedMap = ((MultiEditModeDao) listener).getSelectedMap();
                // Selection here is keyed by absolute path. A null set, or a listener that is not
                // a MultiEditModeDao, leaves the box unchecked or unchanged respectively.
                mViewHolder.mCheckBox.setState(selectedMap != null && selectedMap.contains(fileItem.getAbsolutePath()) ?
                        InnerCheckBox.Companion.getCheckedState() : InnerCheckBox.Companion.getUncheckedState());
            }
        }

    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder(getView());
    }

    /**
     * Caches the row's six child views, looked up once per inflated row.
     */
    protected static class ViewHolder extends RootViewHolder {

        final ImageView mImageView;
        final NearCheckBox mCheckBox;
        final TextView mTitle;
        final TextView mDesc;
        final TextView mDescData;
        final ImageView mInfoArrow;

        protected ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image_view);
            mCheckBox = view.findViewById(R.id.btn_check);
            mTitle = view.findViewById(R.id.media_title);
            mDesc = view.findViewById(R.id.media_desc);
            mInfoArrow = view.findViewById(R.id.info_arrow);
            mDescData = view.findViewById(R.id.desc_data);
        }
    }
}
