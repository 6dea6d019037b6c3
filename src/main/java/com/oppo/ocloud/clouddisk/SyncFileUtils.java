/*
 * Deletes the file at a path if it exists, logging the path first. A missing path does nothing.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;

public class SyncFileUtils {
    public static void deleteFile(String path) {
        File tmpFile = new File(path);
        if (tmpFile.exists()) {
            LogUtil2.debug("CloudSyncFileUtils", "----doCancel deleteFile = " + path);
            tmpFile.delete();
        }
    }
}
