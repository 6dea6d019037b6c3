/*
 * Column-name constants for the cloud_disk_restore_data table. Instead of extending the disk-data
 * column class, it repeats each of that class's column names with the same string values, then
 * adds deletetime and remaindays.
 */
package com.nearme.clouddisk.db.data;

import android.provider.BaseColumns;

public class CloudDiskRestoreListColumns {
    /**
     * Android's standard "_id" key, separate from "id".
     */
    public static final String _ID = BaseColumns._ID;
    public static final String TABLE_CLOUD_DISK_RESTORE = "cloud_disk_restore_data";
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
    public static final String DELETETIME = "deletetime";
    public static final String REMAINDAYS = "remaindays";
}
