/*
 * Adapts a cloud file entity into a list block item. The constructor precomputes the size or
 * item-count text, the update date and, when a download directory is given, the local path the
 * file would take inside it. Identity is value-based over eight entity fields, and equals and
 * hashCode use the same fields so items deduplicate and diff consistently. Ordering puts
 * directories before files and sorts each group newest first, while the exists state starts unset
 * for callers to fill in.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.coloros.cloud.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.module.filemanager.common.ThumbnailHelper;
import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;
import com.nearme.clouddisk.template.recyclerview.layout.FileBlockLayout;
import com.nearme.clouddisk.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.Objects;

public class FileBlockItem extends BaseBlockItem<CloudFileEntity> implements Comparable<FileBlockItem> {
    private String mDesc;
    private String mDescData;
    /**
     * Holds one of the ExistsState constants; it is NOT_INIT until a caller stores EXISTS or
     * NOT_EXISTS.
     */
    private int mExistsState = ExistsState.NOT_INIT;
    /**
     * Stays null when no download directory is given, or when the joined path resolves outside
     * that directory.
     */
    private String mDownloadPath;

    public FileBlockItem(CloudFileEntity data, String dowloadDir) {
        super(data);

        final String desc;
        if (data.isDir()) {
            // For directories the size value is cast to int to pick the plural form and is also
            // passed as the formatted number.
            desc = ResourceUtil.getQuantityString(R.plurals.cloud_disk_folder_item_count, (int)data.getSize(), data.getSize());
        } else {
            desc = CloudUtils2.formatFileSize(data.getSize(), CloudDiskManager.getInstance().getContext());
        }
        final String descData = CloudDiskManager.getInstance().getCloudDiskDateUtils()
                .getYMDDate(new Date(data.getUpdateTime()), false);

        setDesc(desc);
        setDescData(descData);

        // A null or empty directory skips path building entirely.
        if (!TextUtils.isEmpty(dowloadDir)) {
            final String downloadPath = new StringBuilder(dowloadDir).append(File.separator)
                    .append(data.getTitle()).toString();
            // The title is joined as given, so a title holding separators or parent-directory
            // segments could point elsewhere; the canonical check keeps only paths that land
            // inside the directory.
            if (isInsideDir(dowloadDir, downloadPath)) {
                mDownloadPath = downloadPath;
            }
        }
    }

    /**
     * Resolves both paths canonically and tests prefix containment. The trailing separator stops a
     * sibling that shares the prefix from matching: with dir /a/b the base becomes /a/b/, so
     * /a/bc/x fails. Any I/O failure while resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getDescData() {
        return mDescData;
    }

    public void setDescData(String mDescData) {
        this.mDescData = mDescData;
    }

    public int getFileType() {
        return mData.getFileType();
    }

    public boolean isImg() {
        return mData.isImg();
    }

    public Drawable getThumbnail() {
        return ThumbnailHelper.getClassifyDrawable(getFileType());
    }

    public boolean isDir() {
        return mData.isDir();
    }

    public String getId() {
        return mData.getId();
    }

    public String getTitle() {
        return mData.getTitle();
    }

    public int getExistsState() {
        return mExistsState;
    }

    public void setExistsState(int mExistsState) {
        this.mExistsState = mExistsState;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * Hashes the same eight fields that equals compares, so equal items always hash alike.
     */
    @Override
    public int hashCode() {
        final CloudFileEntity data = getData();
        return Objects.hash(
                data.getId()
                , data.getPageId()
                , data.getTitle()
                , data.getSize()
                , data.getCreateTime()
                , data.getUpdateTime()
                , data.getMd5()
                , data.getBucket());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        // Two items wrapping the same entity object are equal without comparing fields.
        if (getData() == ((FileBlockItem) obj).getData()) {
            return true;
        }
        final CloudFileEntity data1 = getData();
        final CloudFileEntity data2 = ((FileBlockItem) obj).getData();
        return !(data1.getSize() != data2.getSize()
                ||  data1.getCreateTime() != data2.getCreateTime()
                ||  data1.getUpdateTime() != data2.getUpdateTime()
                ||  !data1.getId().equals(data2.getId())
                ||  !data1.getPageId().equals(data2.getPageId())
                ||  !Objects.equals(data1.getTitle(), data2.getTitle())
                ||  !Objects.equals(data1.getMd5(), data2.getMd5())
                ||  !Objects.equals(data1.getBucket(), data2.getBucket()));
    }

    @Override
    public Class getBlockLayoutClazz() {
        return FileBlockLayout.class;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExistsState {
        int NOT_INIT = -1;
        int EXISTS = 1;
        int NOT_EXISTS = 0;
    }

    @Override
    public int compareTo(FileBlockItem that) {
        final CloudFileEntity thatData = that.getData();
        final CloudFileEntity thisData = getData();
        // Within the same kind, the larger update time sorts first; across kinds a directory
        // precedes a file, e.g. this a directory and that a file returns -1.
        if ((thatData.isDir() && thisData.isDir())
                || (!thatData.isDir() && !thisData.isDir())) {
            // newest first
            return Long.compare(thatData.getUpdateTime(), thisData.getUpdateTime());
        } else {
            if (thatData.isDir() && !thisData.isDir()) {
                return 1;
            } else if (!thatData.isDir() && thisData.isDir()) {
                return -1;
            }
            return 0;
        }
    }
}
