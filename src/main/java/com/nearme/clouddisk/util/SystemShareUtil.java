/*
 * Turns uris received from another app's share, as content or file uris, into local File objects
 * for upload. getUploadMsgFromUris drives the flow: each uri goes through getFileFromUri. That
 * method sends content uris either to a document-id decoder or to a direct query of the _data
 * column, and it accepts file uris only outside this app's data directory. Each resolver step
 * catches its own errors and returns null, so a uri that cannot be mapped is dropped rather than
 * failing the batch. getUrisFromClipData and isFromSysShare help callers pick the uris out of the
 * incoming intent.
 */
package com.nearme.clouddisk.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统分享工具
 */

public class SystemShareUtil {

    private static final String TAG = "SystemShareUtil";

    /**
     * Both labels are compared case-insensitively against the uri scheme.
     */
    private static final String CONTENT_PROVIDER_LABEL = "content";
    private static final String FILE_PROVIDER_LABEL = "file";

    /**
     * These document provider authorities decide how a document id is decoded in
     * getRealPathFromUriAboveApi19.
     */
    private static final String EXTERNAL_STORAGE_DOCUMENT_AUTHORITY
            = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_DOCUMENT_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String MEDIA_DOCUMENT_AUTHORITY = "com.android.providers.media.documents";
    /**
     * Uris with this authority fall back to their raw path when the _data query yields nothing.
     */
    private static final String FILE_MANAGER_AUTHORITY = "com.coloros.filemanager.fileprovider";

    /**
     * A numeric download id is appended to this base uri before querying.
     */
    private static final Uri DOWNLOAD_PROVIDER_URI =
            Uri.parse("content://downloads/public_downloads");

    private SystemShareUtil() {

    }

    /**
     * Queries uri for its _data column and builds a File from the result, returning null when
     * nothing usable is found. When the cursor lacks a _data column, the path is instead cut out
     * of the uri path itself. Any query or read error is logged and leaves the file null, after
     * which the file-manager authority fallback is tried.
     */
    private static File getFileFromContentUri(Context context, Uri  uri, String selection, String[]
            selectionArgs) {
        if (uri == null) {
            return null;
        }

        Cursor cursor = null;
        final String data = "_data";
        final String[] filePathColumn = {data};
        File useFile = null;
        try {
            cursor = context.getContentResolver().query(uri, filePathColumn, selection, selectionArgs, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked; on an empty cursor the read below
                // throws, which lands in the catch and leaves the file null.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath;
                // getColumnIndex returns -1 when the provider exposes no _data column.
                if (columnIndex == -1) {
                    filePath = uri.getPath();
                    LogUtil2.debug(TAG, "get path from uri : " + filePath);
                    // For example, a uri path of /root/storage/emulated/0/a.jpg gives index 5 and
                    // is cut to /storage/emulated/0/a.jpg. An index of 0 means the path already
                    // starts there, and it is left as is.
                    int validStartIndex = filePath.indexOf("/storage/emulated/");
                    if (validStartIndex > 0) {
                        filePath = filePath.substring(validStartIndex);
                        LogUtil2.debug(TAG, "parsed path from uri : " + filePath);
                    } else {
                        final String MSG_ROOT = "/external_storage_root/ColorOS/Gallery3D/";
                        final String EMULATED_STORAGE = "/storage/emulated/0/";
                        final int validStart = 22;
                        // Only paths that begin with MSG_ROOT are remapped onto the emulated
                        // storage prefix; any other path is kept unchanged.
                        if (filePath.indexOf(MSG_ROOT) == 0) {
                            filePath = EMULATED_STORAGE + filePath.substring(validStart);
                            LogUtil2.debug(TAG, "parsed path from msg uri : " + filePath);
                        }
                    }
                } else {
                    filePath = cursor.getString(columnIndex);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    useFile = new File(filePath);
                } else {
                    LogUtil2.error(TAG, "getFileFromContentUri: The filePath is null!");
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, String.format("getFileFromContentUri: error = %s!", e));
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // This runs only when the query gave no file; for uris with the file manager
            // authority, the uri path is used directly as the file path.
            if (useFile == null && FILE_MANAGER_AUTHORITY.equals(uri.getAuthority())) {
                String path = uri.getPath();
                LogUtil2.debug(TAG, "get path from uri : " + path);
                useFile = new File(path);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "exception = " + e);
        }
        return useFile;
    }

    /**
     * Maps one shared uri to a File, or to null. Content uris are resolved through a provider.
     * File uris are taken from their path and refused when they point inside this app's data
     * directory. Any other scheme, or no scheme, gives null.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static File getFileFromUri(Context activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }

        File result = null;
        if (CONTENT_PROVIDER_LABEL.equalsIgnoreCase(scheme)) {
            // Document uris do not exist before KITKAT, so the uri is queried directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                result = getRealPathFromUriBelowAPI19(activity, uri);
            } else {
                result = getRealPathFromUriAboveApi19(activity, uri);
            }
        } else if (FILE_PROVIDER_LABEL.equalsIgnoreCase(scheme)) {
            File file = new File(uri.getPath());
            if (!isInAppPrivateDir(activity, file)) {
                result = file;
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The separator test stops a sibling from matching: with dataDir /data/user/0/app,
     * /data/user/0/app/f is inside while /data/user/0/app2/f is not. If either path cannot be
     * resolved, the file is treated as private and so refused.
     */
    private static boolean isInAppPrivateDir(Context context, File file) {
        try {
            String path = file.getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            LogUtil2.error(TAG, "isInAppPrivateDir: error = " + e);
            return true;
        }
    }

    /**
     * Decodes document uris by provider. External storage ids like primary:DCIM/a.jpg become the
     * external storage root plus /DCIM/a.jpg. Media ids like image:42 query the images table for
     * _id 42. Download ids become a query on the public downloads uri. Ids of other volumes, other
     * media types or unknown document providers give null, while non-document content uris are
     * queried directly. Any exception, such as a non-numeric download id failing parseLong, is
     * logged and gives null.
     */
    @SuppressLint("NewApi")
	private static File getRealPathFromUriAboveApi19(Context context, Uri uri) {
        File useFile = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // 如果是 document 类型的 uri, 则通过 document id 来进行处理
                String documentId = DocumentsContract.getDocumentId(uri);
                if (TextUtils.isEmpty(documentId)) {
                    return null;
                }
                if (isExternalStorageDocument(uri)) {
                    // ExternalStorageProvider
                    String[] split = documentId.split(":");
                    if (split.length >= 2) {
                        String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            // 目前设备上的存储
                            return new File(Environment.getExternalStorageDirectory() + "/" + split[1]);
                        }
                    }
                } else if (isMediaDocument(uri)) {
                    // MediaProvider
                    String[] split = documentId.split(":");
                    if (split.length >= 2) {
                        String mediaType = split[0];
                        String documentType = split[1];
                        Uri contentUri = null;
                        if (mediaType.equalsIgnoreCase("image")) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if (mediaType.equalsIgnoreCase("video")) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if (mediaType.equalsIgnoreCase("audio")) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            return null;
                        }
                        if (!TextUtils.isEmpty(documentType)) {
                            String selection = MediaStore.MediaColumns._ID + "=?";
                            String[] selectionArgs = {documentType};
                            useFile = getFileFromContentUri(context, contentUri, selection, selectionArgs);
                        }
                    }
                } else if (isDownloadsDocument(uri)) {
                    // DownloadsProvider: a download's id, or on newer versions "raw:" and the file's
                    // path, or "msf:" and the file's id in the media store
                    if (documentId.startsWith("raw:")) {
                        // A raw: id carries a filesystem path, so it gets the same
                        // private-directory check as a file uri.
                        File file = new File(documentId.substring("raw:".length()));
                        return isInAppPrivateDir(context, file) ? null : file;
                    }
                    if (documentId.startsWith("msf:")) {
                        // An msf: id is looked up by _id in the media store's external files
                        // table.
                        String[] selectionArgs = {documentId.substring("msf:".length())};
                        return getFileFromContentUri(context, MediaStore.Files.getContentUri("external"),
                                MediaStore.MediaColumns._ID + "=?", selectionArgs);
                    }
                    long id = Long.parseLong(documentId);
                    Uri contentUriPrefixesToTry = ContentUris.withAppendedId(DOWNLOAD_PROVIDER_URI, id);
                    useFile = getFileFromContentUri(context, contentUriPrefixesToTry, null, null);
                }
            } else {
                useFile = getFileFromContentUri(context, uri, null, null);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, String.format("getRealPathFromUriAboveApi19: error = %s", e));
        }
        return useFile;
    }

    private static File getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getFileFromContentUri(context, uri, null, null);
    }

    /**
     * Returns the files that could be resolved, in input order, and never returns null. The passed
     * list is changed in place: each uri that yielded no file is removed from it.
     */
    @NonNull
    public static List<File> getUploadMsgFromUris(Context context, List<Uri> systemShareUris) {
        ArrayList<File> uploadFileList = new ArrayList<>();
        List<Uri> removeList = new ArrayList<>();
        if (systemShareUris != null) {
            for (Uri uri : systemShareUris) {
                File fileWrapper = getFileFromUri(context, uri);
                if (fileWrapper != null) {
                    uploadFileList.add(fileWrapper);
                } else {
                    LogUtil2.warning(TAG, "FileWrapper is null, remove file uri : " + uri.toString());
                    removeList.add(uri);
                }
            }
            // Removal waits until after the scan because removing from a list while iterating it
            // with for-each throws ConcurrentModificationException for the standard list types.
            for (Uri uri : removeList) {
                systemShareUris.remove(uri);
            }
        }

        return uploadFileList;
    }

    /**
     * Collects the uri of each clip item in order, skipping items without one, such as text-only
     * items; a null clipData gives an empty list.
     */
    @NonNull
    public static List<Uri> getUrisFromClipData(ClipData clipData) {
        ArrayList<Uri> uriList = new ArrayList<>();
        if (clipData != null) {
            int itemCount = clipData.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ClipData.Item pathItem = clipData.getItemAt(i);
                Uri pathUri = pathItem.getUri();
                if (pathUri != null) {
                    uriList.add(pathUri);
                }
            }
        }

        return uriList;
    }

    /**
     * @return Whether the URI is a DownloadsProvider URI.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return DOWNLOADS_DOCUMENT_AUTHORITY.equalsIgnoreCase(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return EXTERNAL_STORAGE_DOCUMENT_AUTHORITY.equalsIgnoreCase(uri.getAuthority());
    }

    /**
     * True only for the single and multiple send actions; a null intent gives false.
     */
    public static boolean isFromSysShare(@Nullable Intent intent) {
        return intent != null
                && (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND)
                || TextUtils.equals(intent.getAction(), Intent.ACTION_SEND_MULTIPLE));
    }

    /**
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return MEDIA_DOCUMENT_AUTHORITY.equalsIgnoreCase(uri.getAuthority());
    }
}
