/*
 * Content provider that hands out short URIs without the root path segment and rewrites them back
 * before delegating to the base FileProvider. getUriForFile and toAbsPathUri shorten a URI, and
 * toStandardUri restores it. query, getType, delete and openFile apply toStandardUri first, while
 * insert and update are refused.
 */
package com.nearme.clouddisk.module.filemanager.provider;

import text.LogHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.coloros.cloud.FileProvider;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileNotFoundException;

public class MyFileProvider extends com.coloros.cloud.FileProvider {
    private static final String TAG = "MyFileProvider";

    private static final String AUTHORITIES_WITH_PATH = "com.nearme.clouddisk.fileprovider/root";

    private static final String PATHNAME = "/root";

    public static Uri getUriForFile(Context context, String authority, File backupPath) {
        Uri uri = com.coloros.cloud.FileProvider.getUriForFile(context, authority, backupPath);
        return toAbsPathUri(uri);
    }

    public static Uri toAbsPathUri(Uri uri) {
        LogUtil2.verbose(TAG,"toAbsPathUri " + uri);
        try {
            if(uri == null){
                return uri;
            }
            String uriString = uri.toString();
            // String replace changes every occurrence in the whole URI text, not just the
            // authority; a URI without the pattern comes back as an equal, reparsed URI.
            uri = Uri.parse(uriString.replace(AUTHORITIES_WITH_PATH, "com.nearme.clouddisk.fileprovider"));
        } catch (Exception e) {
            LogHelper.logWarning("toAbsPathUri error", uri, TAG);
        }
        return uri;
    }

    public static Uri toStandardUri(Uri uri) {
        LogUtil2.verbose(TAG,"toStandardUri " + uri);
        try {
            if(uri == null){
                return uri;
            }
            String uriString = uri.toString();
            // Inverse of toAbsPathUri and expects the short form; a URI that already has /root
            // after the authority gains a second one.
            uri = Uri.parse(uriString.replace("com.nearme.clouddisk.fileprovider", AUTHORITIES_WITH_PATH));
        } catch (Exception e) {
            LogHelper.logWarning("toStandardUri error ", uri, TAG);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Incoming URIs are in the short form handed out by getUriForFile, so each delegating
        // method restores /root before the base class resolves the file.
        return super.query(toStandardUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return super.getType(toStandardUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes through the provider are refused with UnsupportedOperationException, while delete
        // still passes through to the base class.
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(toStandardUri(uri), selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return super.openFile(toStandardUri(uri), mode);
    }
}
