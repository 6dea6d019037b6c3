/*
 * Column-name constants for the cloud_disk_transfer table. It inherits every disk-data column name
 * and adds columns for transfer state, progress, identifiers, failure details and local location.
 */
package com.nearme.clouddisk.db.data;

/**
 * Because of the inheritance, TABLE_NAME_DISK_DATA is also reachable here, but this table's name
 * is TABLE_NAME_TRANSFER.
 */
public class CloudDiskTransferColumns extends CloudDiskListColumns {
    public static final String TABLE_NAME_TRANSFER = "cloud_disk_transfer";
    public static final String TRANSFER_STATUS = "transferStatus";
    public static final String TRANSFER_TYPE = "transferType";
    public static final String TRANSFER_PROGRESS = "transferProgress";
    public static final String LAST_TRANSFER_PROGRESS = "lastTransferProgress";
    public static final String TRANSFER_UNIQUE = "uniqueId";
    public static final String TRANSFER_APPLY_ID = "applyId";

    public static final String LAST_UPDATE_TIME = "lastUpdataTime";
    public static final String FAIL_REASON = "failReason";

    public static final String FAIL_REASON_STR = "failReasonStr";
    public static final String LOCAL_PATH = "localPath";
    public static final String URI = "uri";
}
