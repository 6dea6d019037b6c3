/*
 * Builds content URIs for sync data files under one fixed FileProvider path, with a folder per
 * module and a file name made from an operation label and a millisecond timestamp, and handles
 * those files through the context's ContentResolver. The URI builders share getStringDate for the
 * timestamp and return null, after logging, when a required string is empty. Given a Bundle of
 * file URIs, checkDataMD5 verifies each listed file against its expected digest through checkMD5
 * and MD5Utils.getMD5, and deleteBundleFile removes a listed file. The Bundle key constants come
 * in URI and MD5 pairs, one pair per operation.
 */
package com.coloros.cloud.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统一文件路径帮助类.
 */
public class FileProviderUtils {

    private static final String TAG = "FileProviderUtils";

    /**
     * Every URI built here is this base, then the module name, a slash and the file name.
     */
    private static final String BASE_URI_PATH = "content://com.coloros.cloud.FileProvider/sync/sync_data/";

    /**
     * Same text as the last path segment of BASE_URI_PATH.
     */
    public static final String SYNC_DIR = "sync_data";

    /**
     * Keys come in pairs: each *_URI key holds a file URI string in a Bundle and the matching
     * *_MD5 key its expected digest; checkDataMD5 reads both of a pair, deleteBundleFile only the
     * URI.
     */
    public static final String ADD_METADATA_URI = "add_metadata_uri";

    public static final String ADD_METADATA_MD5 = "add_metadata_md5";

    public static final String UPDATE_METADATA_URI = "update_metadata_uri";

    public static final String UPDATE_METADATA_MD5 = "update_metadata_md5";

    public static final String DELETE_METADATA_URI = "delete_metadata_uri";

    public static final String DELETE_METADATA_MD5 = "delete_metadata_md5";

    public static final String SYNCDELETE_METADATA_URI = "syncdelete_metadata_uri";

    public static final String SYNCDELETE_METADATA_MD5 = "syncdelete_metadata_md5";

    public static final String UPLOAD_SMALL_BINARY_FILE_URI = "upload_small_binary_file_uri";

    public static final String UPLOAD_SMALL_BINARY_FILE_MD5 = "upload_small_binary_file_md5";

    public static final String DOWNLOAD_SMALL_BINARY_FILE_URI = "download_small_binary_file_uri";

    public static final String DOWNLOAD_SMALL_BINARY_FILE_MD5 = "download_small_binary_file_md5";

    public static final String OVERWRITE_METADATA_URI = "overwrite_metadata_uri";

    public static final String OVERWRITE_METADATA_MD5 = "overwrite_metadata_md5";

    /**
     * Formats a millisecond time as 17 digits, year down to milliseconds, in the default time zone
     * and locale. A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
     * threads. Two calls in the same millisecond give the same text, so names built from equal
     * arguments then coincide.
     */
    private static String getStringDate(long dateLong) {
        Date date = new Date(dateLong);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Builds base, module, slash, then recovery_<operation>_<module>_<timestamp>; for module note
     * and operation add the file name is recovery_add_note_ followed by 17 digits. The module is
     * appended as is, so a slash inside it adds path segments. TextUtils.isEmpty covers both null
     * and empty, so either gives a logged null.
     */
    private static Uri makeRecoveryDataUri(String module, String operation) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeRecoveryDataUri module = " + module + ", opt = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append("recovery_").append(operation).append("_").append(module).append("_").append(getStringDate(System.currentTimeMillis()));
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Same layout as makeRecoveryDataUri with the prefix backup_result_, giving
     * backup_result_add_note_ plus the timestamp for the example above; null on an empty module or
     * operation.
     */
    private static Uri makeBackupResultDataUri(String module, String operation) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeBackupResultDataUri module = " + module + ", opt = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append("backup_result_").append(operation).append("_").append(module).append("_").append(getStringDate(System.currentTimeMillis()));
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Same layout with the prefix backup_, giving backup_add_note_ plus the timestamp; null on
     * empty input.
     */
    private static Uri makeBackupDataUri(String module, String operation) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeBackupDataUri module = " + module + ", opt = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append("backup_").append(operation).append("_").append(module).append("_").append(getStringDate(System.currentTimeMillis()));
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Same layout with the prefix syncfile_, e.g. syncfile_upload_note_ plus the timestamp; null
     * on empty input.
     */
    private static Uri makeSyncFileUri(String module, String operation) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeSyncFileUri module = " + module + ", opt = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append("syncfile_").append(operation).append("_").append(module).append("_").append(getStringDate(System.currentTimeMillis()));
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Same layout with the prefix syncfile_result_; null on empty input.
     */
    private static Uri makeSyncFileResultUri(String module, String operation) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeSyncFileResultUri module = " + module + ", opt = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append("syncfile_result_").append(operation).append("_").append(module).append("_").append(getStringDate(System.currentTimeMillis()));
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Puts the type ahead of the operation and leaves the module only in the folder, not the file
     * name; all three strings must be non-empty, or it logs and returns null.
     */
    public static Uri makeUri(String module, String type, String operation, boolean isResult) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(type) || TextUtils.isEmpty(operation)) {
            LogUtil.e(TAG, "makeUri module = " + module + ", syncType = " + type + ", operation = " + operation);
            return null;
        }

        StringBuilder fileName = new StringBuilder();
        StringBuilder separator = new StringBuilder();
        // The branches join differently: with isResult the name is
        // <type>_<operation>_result_<timestamp>, otherwise the timestamp follows the operation
        // directly. For type backup and operation add that gives backup_add_result_ plus 17
        // digits, or backup_add plus 17 digits.
        if (isResult) {
            separator.append(type).append("_").append(operation).append("_result_").append(getStringDate(System.currentTimeMillis()));
            fileName.append(separator);
        } else {
            separator.append(type).append("_").append(operation);
            fileName.append(separator).append(getStringDate(System.currentTimeMillis()));
        }
        StringBuilder pathData = new StringBuilder();
        pathData.append(BASE_URI_PATH).append(module).append("/").append(fileName);
        return Uri.parse(pathData.toString());
    }

    /**
     * Deletes the file behind uri through the context's ContentResolver; a null context or uri is
     * logged and ignored, and the count returned by delete is dropped, so callers cannot tell
     * whether anything was removed.
     */
    public static void deleteFile(Context context, Uri uri) {
        if (context == null) {
            LogUtil.e(TAG, "deleteFile context is null");
            return;
        }

        if (uri == null) {
            LogUtil.w(TAG, "deleteFile uri is null");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            contentResolver.delete(uri, null, null);
        }
    }

    /**
     * Returns true only when md5 equals the digest MD5Utils.getMD5 computes for uri; String.equals
     * makes letter case matter. A null context or uri or an empty md5 returns false before the
     * file is read, and a null computed digest fails the equals check.
     */
    public static boolean checkMD5(Context context, Uri uri, String md5) {
        if (context == null) {
            LogUtil.w(TAG, "checkMD5 context is null");
            return false;
        }

        if (uri == null) {
            LogUtil.w(TAG, "checkMD5 uri is null");
            return false;
        }

        if (TextUtils.isEmpty(md5)) {
            LogUtil.w(TAG, "checkMD5 md5 is empty");
            return false;
        }

        String fileMD5 = MD5Utils.getMD5(context, uri);
        if (!md5.equals(fileMD5)) {
            LogUtil.w(TAG, "checkMD5 md5 = " + md5 + ", fileMD5 = " + fileMD5);
            return false;
        }
        return true;
    }

    /**
     * Deletes at most one file: it checks the URI keys in the order add, update, delete,
     * syncdelete, overwrite, upload, download and returns after the first non-empty one. For a
     * Bundle holding both an add and an update URI, only the add file is removed. The MD5 keys are
     * not read.
     */
    public static void deleteBundleFile(Context context, Bundle bundle) {
        if (context == null) {
            LogUtil.e(TAG, "deleteBundleFile context is null");
            return;
        }

        if (bundle == null || bundle.isEmpty()) {
            LogUtil.e(TAG, "deleteBundleFile bundle is empty");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }

        String addUri = bundle.getString(ADD_METADATA_URI);
        if (!TextUtils.isEmpty(addUri)) {
            contentResolver.delete(Uri.parse(addUri), null, null);
            return;
        }
        String updateUri = bundle.getString(UPDATE_METADATA_URI);
        if (!TextUtils.isEmpty(updateUri)) {
            contentResolver.delete(Uri.parse(updateUri), null, null);
            return;
        }
        String deleteUri = bundle.getString(DELETE_METADATA_URI);
        if (!TextUtils.isEmpty(deleteUri)) {
            contentResolver.delete(Uri.parse(deleteUri), null, null);
            return;
        }
        String syncDeleteUri = bundle.getString(SYNCDELETE_METADATA_URI);
        if (!TextUtils.isEmpty(syncDeleteUri)) {
            contentResolver.delete(Uri.parse(syncDeleteUri), null, null);
            return;
        }
        String overwriteUri = bundle.getString(OVERWRITE_METADATA_URI);
        if (!TextUtils.isEmpty(overwriteUri)) {
            contentResolver.delete(Uri.parse(overwriteUri), null, null);
            return;
        }
        String uploadFileUri = bundle.getString(UPLOAD_SMALL_BINARY_FILE_URI);
        if (!TextUtils.isEmpty(uploadFileUri)) {
            contentResolver.delete(Uri.parse(uploadFileUri), null, null);
            return;
        }
        String downloadFileUri = bundle.getString(DOWNLOAD_SMALL_BINARY_FILE_URI);
        if (!TextUtils.isEmpty(downloadFileUri)) {
            contentResolver.delete(Uri.parse(downloadFileUri), null, null);
        }
    }

    /**
     * Checks each listed file against its digest in the same key order as deleteBundleFile and
     * stops at the first failure. An absent or empty URI key is skipped; a present one needs a
     * non-empty partner MD5 key and a passing checkMD5, or the result is false. A non-empty Bundle
     * holding none of the seven URI keys passes.
     */
    public static boolean checkDataMD5(Context context, Bundle data) {
        if (context == null) {
            LogUtil.w(TAG, "checkDataMD5 context is null");
            return false;
        }

        if ((data == null) || data.isEmpty()) {
            LogUtil.w(TAG, "checkDataMD5 bundle is empty");
            return false;
        }

        String addUriStr = data.getString(ADD_METADATA_URI);
        // Logged at warn level for every key, including null when the key is absent.
        LogUtil.w(TAG, "checkDataMD5 add uriStr = " + addUriStr);
        if (!TextUtils.isEmpty(addUriStr)) {
            String addMD5 = data.getString(ADD_METADATA_MD5);
            // An empty expected digest fails here without calling checkMD5; the short-circuit
            // means the file is only read when a digest is given.
            if (TextUtils.isEmpty(addMD5) ||
                    !checkMD5(context, Uri.parse(addUriStr), addMD5)) {
                return false;
            }
        }

        String updateUriStr = data.getString(UPDATE_METADATA_URI);
        LogUtil.w(TAG, "checkDataMD5 update uriStr = " + updateUriStr);
        if (!TextUtils.isEmpty(updateUriStr)) {
            String updateMD5 = data.getString(UPDATE_METADATA_MD5);
            if (TextUtils.isEmpty(updateMD5) ||
                    !checkMD5(context, Uri.parse(updateUriStr), updateMD5)) {
                return false;
            }
        }

        String deleteUriStr = data.getString(DELETE_METADATA_URI);
        LogUtil.w(TAG, "checkDataMD5 delete uriStr = " + deleteUriStr);
        if (!TextUtils.isEmpty(deleteUriStr)) {
            String deleteMD5 = data.getString(DELETE_METADATA_MD5);
            if (TextUtils.isEmpty(deleteMD5) ||
                    !checkMD5(context, Uri.parse(deleteUriStr), deleteMD5)) {
                return false;
            }
        }

        String syncDeleteUriStr = data.getString(SYNCDELETE_METADATA_URI);
        LogUtil.w(TAG, "checkDataMD5 syncdelete uriStr = " + syncDeleteUriStr);
        if (!TextUtils.isEmpty(syncDeleteUriStr)) {
            String syncDeleteMD5 = data.getString(SYNCDELETE_METADATA_MD5);
            if (TextUtils.isEmpty(syncDeleteMD5) ||
                    !checkMD5(context, Uri.parse(syncDeleteUriStr), syncDeleteMD5)) {
                return false;
            }
        }

        String overwriteUriStr = data.getString(OVERWRITE_METADATA_URI);
        LogUtil.w(TAG, "checkDataMD5 overwrite uriStr = " + overwriteUriStr);
        if (!TextUtils.isEmpty(overwriteUriStr)) {
            String overwriteMD5 = data.getString(OVERWRITE_METADATA_MD5);
            if (TextUtils.isEmpty(overwriteMD5) ||
                    !checkMD5(context, Uri.parse(overwriteUriStr), overwriteMD5)) {
                return false;
            }
        }

        String uploadUriStr = data.getString(UPLOAD_SMALL_BINARY_FILE_URI);
        LogUtil.w(TAG, "checkDataMD5 upload uriStr = " + uploadUriStr);
        if (!TextUtils.isEmpty(uploadUriStr)) {
            String uploadMD5 = data.getString(UPLOAD_SMALL_BINARY_FILE_MD5);
            if (TextUtils.isEmpty(uploadMD5) ||
                    !checkMD5(context, Uri.parse(uploadUriStr), uploadMD5)) {
                return false;
            }
        }

        // The download pair comes last, so its check is returned directly instead of falling
        // through. Example: a Bundle with a matching add pair and a download URI but no download
        // MD5 returns false.
        String downloadUriStr = data.getString(DOWNLOAD_SMALL_BINARY_FILE_URI);
        LogUtil.w(TAG, "checkDataMD5 download uriStr = " + downloadUriStr);
        if (!TextUtils.isEmpty(downloadUriStr)) {
            String downloadMD5 = data.getString(DOWNLOAD_SMALL_BINARY_FILE_MD5);
            return !TextUtils.isEmpty(downloadMD5) &&
                    checkMD5(context, Uri.parse(downloadUriStr), downloadMD5);
        }
        // Reached when no download URI is given and every earlier present pair matched.
        return true;
    }
}
