/*
 * Column-name constants for the cloud_disk_data table, giving code that builds queries or
 * ContentValues one spelling per column.
 */
package com.nearme.clouddisk.db.data;

import android.provider.BaseColumns;

public class CloudDiskListColumns {
    /**
     * Android's standard "_id" row key, distinct from the separate "id" column below.
     */
    public static final String _ID = BaseColumns._ID;
    public static final String TABLE_NAME_DISK_DATA = "cloud_disk_data";
    public static final String ID = "id";
    public static final String BUCKET = "bucket";
    public static final String FILE_ID = "fileId";
    public static final String TITLE = "title";
    public static final String SIZE = "size";
    public static final String UPDATE_TIME = "updateTime";
    public static final String CREATE_TIME = "createTime";
    public static final String MD5 = "md5";
    public static final String FILE_TYPE = "fileType";
    public static final String PAGE_ID = "pageId";
}
