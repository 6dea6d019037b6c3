/*
 * Reports how many synced photos and videos fall within two id lists, and their total size. Each
 * list becomes one grouped query on the gallery images provider, which returns one row per media
 * type. Rows from the first list fill the upload keys, and rows from the second fill the download
 * keys. Sizes are sent in kilobytes, and a report goes out only when at least one value was
 * collected.
 */
package com.coloros.cloud.agent.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import text.LogHelper;
import com.coloros.cloud.agent.gallery.db.ImagesUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryUserDataReporter {
    /**
     * Column order matters: the loops read the count at index 0, the summed size at 1 and the
     * media type at 2.
     */
    private static final String[] syncStatColumns = {"count(*)", "sum(_size)",
            "_media_type"};

    public static void reportSyncStats(Context context, List<Integer> syncedPics,
            List<Integer> syncedVideos) {
        Cursor c = null;
        Cursor c2 = null;
        Map<String, String> params = new HashMap<>();
        try {
            c = querySyncedFilesCursor(context, syncedPics);
            if (c != null && c.moveToFirst()) {
                do {
                    int mediaType = c.getInt(2);
                    int fileCount = c.getInt(0);
                    // Divided by 1024 with integer division below; for example, 5,242,880 bytes
                    // gives 5120 KB.
                    long totalSize = c.getLong(1);
                    if (mediaType == 1) {
                        params.put("user_action_upload_photo_num",
                                String.valueOf(fileCount));
                        params.put("user_action_upload_photo_size",
                                String.valueOf(totalSize / 1024L));
                        // In a do-while, continue jumps to the moveToNext test, so a photo row
                        // skips the video check.
                        continue;

                    }
                    if (mediaType == 3) {
                        params.put("user_action_upload_video_num",
                                String.valueOf(fileCount));
                        params.put("user_action_upload_video_size",
                                String.valueOf(totalSize / 1024L));
                    }
                } while (c.moveToNext());
            }

            // Runs even if the first cursor was null or empty; a failed query only skips its own
            // section.
            c2 = querySyncedFilesCursor(context, syncedVideos);
            if (c2 != null && c2.moveToFirst()) {
                do {
                    int mediaType = c2.getInt(2);
                    int fileCount = c2.getInt(0);
                    long totalSize = c2.getLong(1);
                    if (mediaType == 1) {
                        params.put("user_action_download_photo_num",
                                String.valueOf(fileCount));
                        params.put("user_action_download_photo_size",
                                String.valueOf(totalSize / 1024L));
                        continue;
                    }
                    if (mediaType == 3) {
                        params.put("user_action_download_video_num",
                                String.valueOf(fileCount));
                        params.put("user_action_download_video_size",
                                String.valueOf(totalSize / 1024L));
                    }
                } while (c2.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (c2 != null) {
                c2.close();
            }
        }
        // params is filled before any exception is thrown, so values gathered before a failure are
        // still reported.
        if (params.size() > 0) {
            com.android.ex.chips.util.CloudUtils.reportGalleryEvent(context, "2020002", 20008118, params);
        }
    }

    /**
     * Selects rows that are fully uploaded and downloaded (status 2), have a global id, have
     * operation 0 and media type 1 or 3, and whose _id is in ids, grouped by media type. Returns
     * null if the query throws.
     */
    private static Cursor querySyncedFilesCursor(Context context, List<Integer> ids) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        StringBuilder where = new StringBuilder();
        where.append("_file_upload_status")
                .append(" IS ")
                .append(2)
                .append(" AND ").append("_global_id")
                .append(" IS NOT NULL")
                .append(" AND ")
                .append("_file_download_status").append(" IS ")
                .append(2)
                .append(" AND ").append("_operation")
                .append(" IS ")
                .append(0)
                .append(" AND ").append("_media_type")
                .append(" IN ")
                .append("(\"1\",\"3\")")
                .append(" AND ")
                .append("_id IN (");
        // Example: ids 5 and 9 append "5","9", with a trailing comma that is removed below.
        for (int id : ids) {
            where.append("\"").append(id).append("\"").append(",");
        }
        // Strips the comma left after the last id. With an empty list nothing is stripped, because
        // the last comma sits inside the media type list, and the clause ends with an empty IN
        // list.
        if (where.lastIndexOf(",") == where.length() - 1) {
            where.deleteCharAt(where.length() - 1);
        }
        // the extra parenthesis closes the provider's wrapping so the group by can follow
        where.append("))");
        where.append(" group by (")
                .append("_media_type");

        Cursor result;
        try {
            result = resolver.query(uri, syncStatColumns, where.toString(), null, null);
        } catch (Exception e) {
            LogHelper.e("getSyncedFilesCursorById, e = ", e,
                    "GalleryUserDataHandleStatics");
            result = null;
        }
        return result;
    }
}
