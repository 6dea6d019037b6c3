/*
 * Turns a local media file into a block item, computing display name, formatted size, modification
 * date and a path-based file type once in the constructor. The icon and its size follow that type,
 * and the URI and path getters tolerate an item with no data.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import com.coloros.cloud.R;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.coloros.cloud.util.CloudUtils2;
import com.nearme.clouddisk.data.bean.list.MediaFile;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.module.filemanager.common.TypeHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.MediaFileBlockLayout;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.nearme.clouddisk.util.ResourceUtil;

import java.util.Date;

public class MediaFileBlockItem extends BaseBlockItem<MediaFile> {
    private String mDesc;
    private String mDescData;

    private String mDisplayName;
    private String mYmdDate;
    private String mUnit;

    private int mFileType;

    public MediaFileBlockItem(MediaFile data) {
        super(data);
        mDisplayName = CloudDiskUtil.getFileDisplayName(data);
        mUnit = CloudUtils2.formatFileSize(data.mSize, CloudDiskManager.getInstance().getContext());
        // The modification time is treated as seconds and multiplied by 1000L for Date, so 1500
        // becomes 1500000 ms and the product stays in long arithmetic.
        mYmdDate = CloudDiskManager.getInstance().getCloudDiskDateUtils()
                .getYMDDate(new Date(data.mDateModify * 1000L), false);

        // Type is derived from the stored original path rather than the shown name.
        mFileType = TypeHelper.getTypeByPath(data.mOriginalData);
    }

    public String getUnit() {
        return mUnit;
    }

    public String getYmdDate() {
        return mYmdDate;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getFileType() {
        return mFileType;
    }

    public Drawable getIcon() {
        return ThumbnailHelper.getClassifyDrawable(mFileType);
    }

    public Uri getUri() {
        // Returns Uri.EMPTY instead of null when no file is held.
        return null == mData ? Uri.EMPTY : mData.getUri();
    }

    public String getImgPath() {
        if (null == mData) {
            return null;
        }

        return mData.mOriginalData;
    }

    /**
     * Only the video type gets the large icon dimension; every other type uses the standard size.
     */
    public int getIconHeightWidth() {
        // file type 16 uses the larger icon size
        return mFileType == FileType.VIDEO_TYPE ?
                ResourceUtil.getDimensionPixelOffset(R.dimen.media_file_icon_size_large)
                : ResourceUtil.getDimensionPixelOffset(R.dimen.media_file_icon_size);
    }

    @Override
    public Class getBlockLayoutClazz() {
        return MediaFileBlockLayout.class;
    }
}
