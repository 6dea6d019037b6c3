/*
 * Looks up a display name for a folder path by caching rows from the gallery albums content
 * provider, keyed by bucket id. getNoteName first calls ensureNoteName to load or refresh the
 * cache, then hashes the lowercased path into a bucket id and looks that id up. A hit returns the
 * locale-specific name from the cached SpecifiedNoteBean; a miss returns the caller's folder name.
 * The cache lives in one lazily created instance and is reloaded on first use and whenever more
 * than a day has passed since the last load.
 */
package com.nearme.clouddisk.module.gallery3d;

import com.coloros.cloud.R;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.manager.common.CloudDiskManager;

import java.util.Locale;

public class GallerySpecifiedManager {

    private static final String TAG = "GallerySpecifiedManager";

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long UPDATE_NOTE_NAME_INTERVAL = 24 * 3600 * 1000L;

    private static final Uri SPECIFIED_ALBUM_NAME_URI = Uri.parse("content://com.oppo.gallery3d.albumsprovider/specified_album_name");

    private long mLaseUpdateTime;

    private final LongSparseArray<SpecifiedNoteBean> mNoteNameArray = new LongSparseArray<>();

    private boolean mHasInit = false;

    private void ensureNoteName() {
        long now = System.currentTimeMillis();
        // Math.abs makes a clock moved backwards by more than a day also trigger a reload.
        if (!mHasInit || Math.abs(now - mLaseUpdateTime) > UPDATE_NOTE_NAME_INTERVAL) {
            // The flag and timestamp are set before the query, so a failed or empty query is not
            // retried until the interval passes again.
            mHasInit = true;
            mLaseUpdateTime = now;
            mNoteNameArray.clear();
            ContentResolver resolver = CloudDiskManager.getInstance().getContext().getContentResolver();
            if (resolver != null) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(SPECIFIED_ALBUM_NAME_URI, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // Keys are the provider's bucket_id values, and getNoteName looks them
                            // up with the int from getBucketId widened to long.
                            final long bucketId = cursor.getLong(cursor.getColumnIndex(SpecifiedAlbumColumn.BUCKET_ID));
                            final SpecifiedNoteBean bean = SpecifiedNoteBean.switchCursor2Bean(cursor);
                            mNoteNameArray.put(bucketId, bean);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    LogUtil2.error(TAG, String.format("ensureNoteName error = \n%s", Log.getStackTraceString(e)));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    private GallerySpecifiedManager() {
    }

    private int getBucketId(@Nullable String folderPath) {
        // A null or empty path maps to 0; lowercasing first makes the id ignore case, so
        // "/DCIM/Camera" and "/dcim/camera" give the same key.
        return TextUtils.isEmpty(folderPath) ? 0 : folderPath.toLowerCase(Locale.US).hashCode();
    }

    @NonNull
    public static GallerySpecifiedManager getInstance() {
        return Instance.HOLDER;
    }

    /**
     * return note for target folder
     */
    public String getNoteName(String folderPath, String folderName) {
        ensureNoteName();
        String result = folderName;
        final int bucketId = getBucketId(folderPath);
        if (mNoteNameArray.indexOfKey(bucketId) >= 0) {
            SpecifiedNoteBean bean = mNoteNameArray.get(bucketId);
            result = bean.getNoteName();
        } else {
            // With no cached note, the folder name is returned as given, except "0", which becomes
            // the localized root-directory label.
            if (result.equals("0")) {
                result = CloudDiskManager.getInstance().getContext().getString(R.string.cd_root_dir);
            }
        }
        return result;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once.
     */
    private static class Instance {
        private static final GallerySpecifiedManager HOLDER = new GallerySpecifiedManager();
    }
}
