package com.coloros.cloud.syncfile;

/**
 * An upload of one sync row: upload sends the file, starting again up to the given retry count.
 */
interface Uploader {
    SyncResponse upload(int retry, SyncTask.SyncCallback callback);
}
