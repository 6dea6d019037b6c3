/*
 * Exchanges face-cluster rows with a gallery content provider through two tables: request rows are
 * read out, and response rows are written in and cleared. TunnelMetadata holds one row;
 * buildTunnelMetadata maps a cursor row into it and buildInsertContentValues maps it back to
 * columns for insert. getAllRequestDataCount gives the request total and getBatchRequestData reads
 * one limit/offset page in file-path order, insertTunnelData writes a list to the response table
 * in batches of 500, and clearAllResponseData deletes every response row. Every provider call
 * catches and logs its exceptions, so failures surface only as zeros, short lists or missing rows.
 */
package com.oppo.ocloud.album.cluster;

import text.LogHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;

/**
 * This class is used for gallery and cloud.
 *
 */

public class GalleryTunnelUtils {
    private static final String TAG = "Cluster.GalleryTunnelUtils";

    private static final String AUTHORITY = "com.oppo.gallery3d.tagstunnelprovider";

    /**
     * Both paths share one authority: reads go to request, while inserts and deletes go to
     * response.
     */
    private static final Uri REQUEST_CLUSTER_URI = Uri.parse("content://"
            + AUTHORITY + "/request");
    private static final Uri RESPONSE_CLUSTER_URI = Uri.parse("content://"
            + AUTHORITY + "/response");

    /**
     * Column names shared by the read and insert mappings; extending BaseColumns supplies _ID for
     * the row id.
     */
    static private final class FaceClusterColumns implements BaseColumns {
        private final static String FILE_PATH = "_data";
        private final static String NO_FACE = "no_face";
        private final static String THUMB_W = "thumb_width";
        private final static String THUMB_H = "thumb_height";
        private final static String GROUP_ID = "group_id";
        private final static String GROUP_NAME = "name";
        private final static String GROUP_VISIBLE = "show_state";
        private final static String IS_MANUAL = "is_manual";
        private final static String MANUAL_DATE = "manual_date";
        private final static String RECT_LEFT = "rect_left";
        private final static String RECT_TOP = "rect_top";
        private final static String RECT_RIGHT = "rect_right";
        private final static String RECT_BOTTOM = "rect_bottom";
        private final static String IS_CHOSEN_COVER = "is_chosen";
    }

    /**
     * One request or response row. mId is filled when reading but is never put into the insert
     * values.
     */
    public static class TunnelMetadata implements Cloneable {
        public int mId;
        public String mFilePath;
        public int mNoFace;

        public int mThumbW;
        public int mThumbH;

        public int mGroupId;
        public int mIsGroupOnCloud;
        public String mGroupName;
        public int mGroupVisible;
        public int mIsManual;
        public long mManualDate;
        public int mRectLeft;
        public int mRectTop;
        public int mRectRight;
        public int mRectBottom;
        public int mIsChosenCover;

        /**
         * Shallow field-by-field copy from Object.clone; every field is a primitive or an
         * immutable String, so the copy does not share mutable state with the source. Returns null
         * only if CloneNotSupportedException is caught.
         */
        @Override
        public Object clone() {
            TunnelMetadata tunnel = null;
            try {
                tunnel = (TunnelMetadata) super.clone();
            } catch (CloneNotSupportedException e) {
                LogHelper.logWithException("TunnelMetadata.clone e = ", e, TAG);
            }
            return tunnel;
        }

        @Override
        public String toString() {
            String id = "mId = " + mId;
            String filePath = ", mFilePath = " + mFilePath;
            String noFace = ", mNoFace = " + mNoFace;
            String thumbW = ", mThumbW = " + mThumbW;
            String thumbH = ", mThumbH = " + mThumbH;
            String groupId = ", mGroupId = " + mGroupId;
            String groupName = ", mGroupName = " + mGroupName;
            return id + filePath + noFace + thumbW + thumbH + groupId + groupName;
        }
    }

    /**
     * Build ContentValues for InsertData.
     *
     * @param tunnel
     * @return ContentValues
     */
    private static ContentValues buildInsertContentValues(TunnelMetadata tunnel) {
        // Puts every field except mId under the same column names that buildTunnelMetadata reads.
        ContentValues values = new ContentValues();
        values.put(FaceClusterColumns.FILE_PATH, tunnel.mFilePath);
        values.put(FaceClusterColumns.NO_FACE, tunnel.mNoFace);
        values.put(FaceClusterColumns.THUMB_W, tunnel.mThumbW);
        values.put(FaceClusterColumns.THUMB_H, tunnel.mThumbH);
        values.put(FaceClusterColumns.GROUP_ID, tunnel.mGroupId);
        values.put(FaceClusterColumns.GROUP_NAME, tunnel.mGroupName);
        values.put(FaceClusterColumns.GROUP_VISIBLE, tunnel.mGroupVisible);
        values.put(FaceClusterColumns.IS_MANUAL, tunnel.mIsManual);
        values.put(FaceClusterColumns.MANUAL_DATE, tunnel.mManualDate);
        values.put(FaceClusterColumns.RECT_LEFT, tunnel.mRectLeft);
        values.put(FaceClusterColumns.RECT_TOP, tunnel.mRectTop);
        values.put(FaceClusterColumns.RECT_RIGHT, tunnel.mRectRight);
        values.put(FaceClusterColumns.RECT_BOTTOM, tunnel.mRectBottom);
        values.put(FaceClusterColumns.IS_CHOSEN_COVER, tunnel.mIsChosenCover);
        return values;
    }

    /**
     * Build a TunnelMetadata from the current Cursor row.
     *
     * @param cursor
     * @return TunnelMetadata
     */
    private static TunnelMetadata buildTunnelMetadata(Cursor cursor) {
        // Reads the cursor's current row, so the caller must already have moved it onto a row.
        // Every listed column must be in the query's projection, which getBatchRequestData ensures
        // by passing a null projection.
        TunnelMetadata tunnel = new TunnelMetadata();
        tunnel.mId = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns._ID));
        tunnel.mFilePath = cursor.getString(cursor.getColumnIndex(FaceClusterColumns.FILE_PATH));
        tunnel.mNoFace = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.NO_FACE));
        tunnel.mThumbW = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.THUMB_W));
        tunnel.mThumbH = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.THUMB_H));
        tunnel.mGroupId = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.GROUP_ID));
        tunnel.mGroupName = cursor.getString(cursor.getColumnIndex(FaceClusterColumns.GROUP_NAME));
        tunnel.mGroupVisible = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.GROUP_VISIBLE));
        tunnel.mIsManual = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.IS_MANUAL));
        tunnel.mManualDate = cursor.getLong(cursor.getColumnIndex(FaceClusterColumns.MANUAL_DATE));
        tunnel.mRectLeft = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.RECT_LEFT));
        tunnel.mRectTop = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.RECT_TOP));
        tunnel.mRectRight = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.RECT_RIGHT));
        tunnel.mRectBottom = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.RECT_BOTTOM));
        tunnel.mIsChosenCover = cursor.getInt(cursor.getColumnIndex(FaceClusterColumns.IS_CHOSEN_COVER));
        return tunnel;
    }

    /**
     * Clear Cluster Cloud ResponseData on Gallery.
     *
     * @param context
     */
    public static void clearAllResponseData(Context context) {
        try {
            // Get ContentResolver.
            ContentResolver resolver = context.getContentResolver();
            // Delete.
            int result = resolver.delete(RESPONSE_CLUSTER_URI, null, null);
            LogUtil2.debug(TAG, "clearAllResponseData result size = " + result);
        } catch (Exception e) {
            LogHelper.logWithException("clearAllResponseData catch Exception = ", e, TAG);
        }
    }

    /**
     * Get the count of Cluster Request Data on Gallery.
     *
     * @param context
     * @return count of request rows
     */
    public static int getAllRequestDataCount(Context context) {
        int totalCount = 0;
        Cursor cursor = null;
        try {
            // Get ContentResolver.
            ContentResolver resolver = context.getContentResolver();
            // Get Cursor.
            cursor = resolver.query(REQUEST_CLUSTER_URI, new String[] {"count(*)"}, null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                totalCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getAllRequestData catch e = " + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return totalCount;
    }

    /**
     * Get Cluster Request Data on Gallery.
     *
     * @param context
     * @return request rows in the given page
     */
    public static ArrayList<TunnelMetadata> getBatchRequestData(Context context, int limit, int offset) {
        ArrayList<TunnelMetadata> list = new ArrayList<TunnelMetadata>();
        Cursor cursor = null;
        try {
            // Get ContentResolver.
            ContentResolver resolver = context.getContentResolver();
            // Get Cursor.
            cursor = resolver.query(REQUEST_CLUSTER_URI, null, null, null,
                    FaceClusterColumns.FILE_PATH + " ASC "
                    + " LIMIT " + limit + " OFFSET " + offset);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Filter Cursor.
                    TunnelMetadata tunnel = buildTunnelMetadata(cursor);
                    list.add(tunnel);
                }
            }
        } catch (Exception e) {
            // An exception mid-loop keeps the rows already added, so the returned list can be
            // shorter than limit.
            LogUtil2.warning(TAG, "getBatchRequestData catch e = " + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, "getBatchRequestData limit = " + limit
                + ", offset = " + offset + ", list.size = " + list.size());
        return list;
    }

    /**
     * Insert Cluster information to the response table on Gallery, in batches.
     *
     * @param context
     * @param insetList
     */
    private static final int BULK_INSERT_LIMIT = 500;
    /**
     * Writes the list to the response table in bulkInsert batches of at most BULK_INSERT_LIMIT
     * (500) rows; a null or empty list returns without any provider call.
     */
    public static void insertTunnelData(Context context, ArrayList<TunnelMetadata> insetList) {
        // Rule out.
        if (null == insetList || insetList.isEmpty()) {
            LogUtil2.warning(TAG, "insertTunnelData, insetList is empty!");
            return;
        }

        LogUtil2.debug(TAG, "insertTunnelData, list.size:" + insetList.size());
        long beginTime = System.currentTimeMillis();

        int limit;
        int offset;
        int listSize = insetList.size();
        // Number of batches by ceiling division, done in double so the remainder is not truncated;
        // for example, 1201 rows give ceil(2.402) = 3 batches.
        int count = (int) Math.ceil(listSize / (BULK_INSERT_LIMIT + 0.0));
        for (int index = 0; index < count; index++) {
            offset = index * BULK_INSERT_LIMIT;
            // Every batch except the last is full, and the last takes what remains. With 1201 rows
            // the batches are offset 0 limit 500, offset 500 limit 500, then offset 1000 limit
            // 201. With exactly 1000 rows the second batch is offset 500 limit 500, since 1000 <
            // 1000 is false.
            limit = ((index+1) * BULK_INSERT_LIMIT) < listSize ? BULK_INSERT_LIMIT : (listSize - offset);

            LogUtil2.debug(TAG, "insertTunnelData, batch: limit = " + limit + ", offset = " + offset);
            ContentValues[] valuesArray = new ContentValues[limit];
            ContentValues values;
            // i walks the slice of the list, while i - offset fills the array from slot 0.
            for (int i = offset; i < (offset + limit); i++) {
                // Build ContentValues for InsertData.
                values = buildInsertContentValues(insetList.get(i));
                valuesArray[i - offset] = values;
            }

            // Each batch has its own try, so a failed batch is logged and later batches still run,
            // which can leave the response table holding only part of the list.
            try {
                // Get ContentResolver.
                ContentResolver resolver = context.getContentResolver();
                // Bulk insert to Gallery.
                int result = resolver.bulkInsert(RESPONSE_CLUSTER_URI, valuesArray);
                LogUtil2.debug(TAG, "insertTunnelData result size = " + result);
            } catch (Exception e) {
                LogHelper.logWithException("insertTunnelData catch Exception = ", e, TAG);
            }
        }
        LogUtil2.debug(TAG, "insertTunnelData, time:" + (System.currentTimeMillis() - beginTime));
    }
}
