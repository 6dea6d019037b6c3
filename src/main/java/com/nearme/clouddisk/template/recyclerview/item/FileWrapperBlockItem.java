/*
 * Presents a local file wrapper as a block item, capturing its display name and type at
 * construction so later changes stay on this item. The icon falls back to a type-based drawable
 * unless one has been set. Equality rests on the wrapper instance or, failing that, on the
 * absolute path.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.nearme.clouddisk.module.filemanager.common.FileType;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.FileWrapperBlockLayout;

import java.util.Objects;

public class FileWrapperBlockItem extends BaseBlockItem<FileWrapper> {
    private String mDisplayName;
    private int mFileType;
    private String mDesc;
    private String mDescData;
    private Drawable mIcon;

    public FileWrapperBlockItem(FileWrapper fileWrapper) {
        super(fileWrapper);
        // Name and type are copied once, and setDisplayName changes only this item's copy.
        mDisplayName = fileWrapper.getBaseNameWithExt();
        mFileType = fileWrapper.getType();
    }

    public String getAbsolutePath() {
        return mData.getAbsolutePath();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getFileType() {
        return mFileType;
    }

    public Drawable getIcon() {
        // A set icon takes priority over the type default.
        if (null != mIcon) {
            return mIcon;
        }
        return ThumbnailHelper.getClassifyDrawable(mFileType);
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public boolean isDir() {
        // 2 is the folder file type
        return mFileType == FileType.DIRECTORY_TYPE;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getDescData() {
        return mDescData;
    }

    public void setDescData(String desc) {
        mDescData = desc;
    }

    @Override
    public Class getBlockLayoutClazz() {
        return FileWrapperBlockLayout.class;
    }

    @Override
    public int hashCode() {
        // Combines the wrapper's own hash with its absolute path.
        return Objects.hash(getData().hashCode(), getData().getAbsolutePath());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FileWrapperBlockItem) {
            if (getData() == ((FileWrapperBlockItem) obj).getData()) {
                return true;
            }
        }

        if (obj == null
                || (obj instanceof FileWrapperBlockItem
                    && getData().getClass() != ((FileWrapperBlockItem) obj).getData().getClass())
        ) {
            return false;
        }
        return (obj instanceof FileWrapperBlockItem) &&
                TextUtils.equals(getData().getAbsolutePath(), ((FileWrapperBlockItem) obj).getData().getAbsolutePath());
    }
}
