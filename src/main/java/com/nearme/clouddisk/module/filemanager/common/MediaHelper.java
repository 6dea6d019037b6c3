/*
 * Finds a file's MediaStore content URI: the FileWrapper type code selects the audio, video,
 * images or generic files collection, and the row is found by matching the absolute path in the
 * DATA column.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaHelper {

    private static final String TAG = "MediaHelper";


    public static final Uri VIDEO_MEDIA_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static final Uri AUDIO_MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public static final Uri IMAGES_MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static final Uri FILE_URI = MediaStore.Files
            .getContentUri("external");

    private static final int TAG_FLAGS = 128;

    private static final String SLOW_MOTION_CHECK = "oppo_0slow_motion_hsr";

    private static final String NEW_SLOW_MOTION_CHECK = "oppo_0slow_motion_hfr";

    /**
     * Appends the _ID of the first matching row to the collection URI. Returns null when nothing
     * matches or the query throws, and closes the cursor in every case.
     */
    public static Uri getUri(Context context, FileWrapper entry) {
        Cursor cursor = null;
        Uri resultUri = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.MediaColumns._ID};
        Uri uri = getUri(entry.getType());
        try {

            cursor = resolver.query(uri, projection, MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{entry.getAbsolutePath()}, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long index = cursor.getLong(0);
                resultUri = ContentUris
                        .withAppendedId(uri, index);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultUri;
    }

    /**
     * Uses exact equality, not bit tests: audio, WAV and AMR map to audio, VIDEO_TYPE to video,
     * and IMAGE_TYPE to images. Any other code, such as a document type, falls back to the generic
     * external files URI.
     */
    public static Uri getUri(int filecategory) {
        Uri uri = FILE_URI;
        if (filecategory == FileType.AUDIO_TYPE
                || FileType.WAV_TYPE == filecategory
                || FileType.AMR_TYPE == filecategory) {
            uri = AUDIO_MEDIA_URI;
        } else if (filecategory == FileType.VIDEO_TYPE) {
            uri = VIDEO_MEDIA_URI;
        } else if (filecategory == FileType.IMAGE_TYPE) {
            uri = IMAGES_MEDIA_URI;
        }
        return uri;
    }
}
