/*
 * Turns cloud-disk entries into local paths under CLOUD_DRIVE_DOWNLOAD_ROOT_PATH. Parent titles
 * come either from a navigation stack or from walking page ids through CloudDiskOriginDbHelper
 * until "-1" or a missing record, and are joined with File.separator. Every built path is then
 * checked by isInsideDownloadRoot. Depending on the method, a failed check returns null, returns
 * "" or throws.
 */
package com.nearme.clouddisk.util;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.db.CloudDiskOriginDbHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CloudDiskPathHelper {
    private static final String TAG = "CloudDiskPathHelper";

    private CloudDiskPathHelper() {
    }

    public static String getDownloadPathFromNav(LinkedList<CloudFileEntity> stack, String fileName) {
        // The stack is copied and reversed, so a stack iterating as [sub, folder, root] becomes
        // [root, folder, sub]; after the first entry is dropped this gives
        // ROOT/folder/sub/fileName. An empty stack returns null.
        ArrayList<CloudFileEntity> navigationList = new ArrayList<>(stack);
        Collections.reverse(navigationList);
        if (navigationList.size() < 1) {
            return null;
        }
        //remove root directory
        navigationList.remove(0);
        StringBuilder pathBulider = new StringBuilder(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH);
        for (CloudFileEntity navigation : navigationList) {
            pathBulider.append(File.separator);
            pathBulider.append(navigation.getTitle());
        }
        pathBulider.append(File.separator);
        pathBulider.append(fileName);
        LogUtil2.debug(TAG, String.format("getDownloadPathFromNav = %s", pathBulider.toString()));
        // A title such as ".." can resolve outside the root, and such a path returns null.
        if (!isInsideDownloadRoot(pathBulider.toString())) {
            LogUtil2.error(TAG, "getDownloadPathFromNav path outside download root");
            return null;
        }
        return pathBulider.toString();
    }

    private static boolean isInsideDownloadRoot(String path) {
        try {
            // Both paths are made canonical, which resolves ".." and symbolic links. The prefix
            // test adds a separator to the root, so with root /data/cd a target /data/cd2/x fails
            // while /data/cd/x passes. An IOException counts as outside.
            String root = new File(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(rootPrefix);
        } catch (IOException e) {
            LogUtil2.error(TAG, String.valueOf(e));
            return false;
        }
    }

    public static String searchDirAbsolutePath(String pageId) {
        String appendPath = searchDirRelativePath(pageId);
        // If the relative path is empty, the root itself is returned.
        return CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + appendPath;
    }

    public static String searchDirRelativePath(String nodeId) {
        List<String> navigationList = new ArrayList<>();
        String pageId = nodeId;
        // The walk starts at nodeId itself, so its own title ends the path; each step prepends a
        // title and moves to the parent page id. E.g. a node titled b inside page a, whose page id
        // is "-1", gives /a/b.
        while (!pageId.equals("-1")) {
            CloudFileEntity directory = CloudDiskOriginDbHelper.getInstance().queryById(pageId);
            if (directory == null) {
                break;
            }
            navigationList.add(0, directory.getTitle());
            pageId = directory.getPageId();
        }
        StringBuilder pathBulider = new StringBuilder();
        if (!CloudUtils.isEmpty(navigationList)) {
            for (String navigation : navigationList) {
                pathBulider.append(File.separator);
                pathBulider.append(navigation);
            }
        }
        LogUtil2.debug(TAG, String.format("searchDirRelativePath = %s", pathBulider));
        if (!isInsideDownloadRoot(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + pathBulider)) {
            LogUtil2.error(TAG, "searchDirRelativePath path outside download root");
            // A rejected path comes back as "", which searchDirAbsolutePath turns into the root
            // itself.
            return "";
        }
        return pathBulider.toString();
    }

    @NonNull
    public static String searchEntityDownloadPath(@NonNull CloudFileEntity CloudFileEntity) {
        final String title = CloudFileEntity.getTitle();
        List<String> parentTitles = new ArrayList<>();
        // Unlike searchDirRelativePath, the walk starts at the entity's page id, and the entity's
        // own title is appended last.
        String pageId = CloudFileEntity.getPageId();
        while (!pageId.equals("-1")) {
            CloudFileEntity directory = CloudDiskOriginDbHelper.getInstance().queryById(pageId);
            if (directory == null) {
                break;
            }
            parentTitles.add(0, directory.getTitle());
            pageId = directory.getPageId();
        }
        StringBuilder pathBulider = new StringBuilder(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH);
        if (!CloudUtils.isEmpty(parentTitles)) {
            for (String parentTitle : parentTitles) {
                pathBulider.append(File.separator);
                pathBulider.append(parentTitle);
            }
        }
        pathBulider.append(File.separator);
        pathBulider.append(title);
        LogUtil2.debug(TAG, String.format("searchEntityDownloadPath = %s", pathBulider));
        // This method throws IllegalArgumentException instead of returning null or "", which keeps
        // its @NonNull return.
        if (!isInsideDownloadRoot(pathBulider.toString())) {
            LogUtil2.error(TAG, "searchEntityDownloadPath path outside download root");
            throw new IllegalArgumentException("download path outside download root");
        }
        return pathBulider.toString();
    }
}
