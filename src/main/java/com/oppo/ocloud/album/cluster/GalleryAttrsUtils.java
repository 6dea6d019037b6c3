/*
 * Stores and reads string key–value attributes in a gallery content provider table, one row per
 * key. getAttr turns a missing row, a failed query or an empty value into AttrNotFoundException.
 * putAttr builds an upsert on that: it probes with getAttr, updates when the key is found and
 * inserts when the exception is thrown. Provider failures inside the private helpers are logged
 * and swallowed, so callers only see the exception from getAttr or the boolean from putAttr.
 */
package com.oppo.ocloud.album.cluster;

import text.LogHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AndroidException;

import com.coloros.cloud.util.LogUtil2;

public class GalleryAttrsUtils {
    private static final String TAG = "Cluster.GalleryAttrsUtils";

    public static final String REQUEST_GROUP_STATE = "request_group_state";
    public static final String REQUESET_STATE_READY = "ready";
    public static final String REQUESET_STATE_INVALID = "invalid";

    public static final String RESPONSE_GROUP_STATE = "response_group_state";
    public static final String RESPONSE_STATE_RESULT = "result";
    public static final String RESPONSE_STATE_GROUP = "re_group";
    public static final String RESPONSE_STATE_INVALID = "invalid";

    private static final String AUTHORITY = "com.oppo.gallery3d.attrsprovider";
    private static final String TABLE_NAME = "faceclusterattrs";
    private static final String ATTR_KEY = "attr_key";
    private static final String ATTR_VALUE = "attr_value";
    private static final String[] ATTR_INFO_PROJECTION = new String[] {ATTR_KEY, ATTR_VALUE};
    /**
     * Rows are already filtered to one key, so this ordering only decides which row is read first
     * when the same key has several rows.
     */
    private static final String SHOW_ORDER_SORT = "attr_key asc";
    private static final Uri CONTENT_FACE_CLUSTER_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Checked exception, since AndroidException derives from Exception; its message is the
     * looked-up key, and it is thrown for an empty key as well as for a missing or empty value.
     */
    public static class AttrNotFoundException extends AndroidException {
        public AttrNotFoundException(String msg) {
            super(msg);
        }
    }

    /**
     * Returns the non-empty value stored for attrKey. An empty key throws before any query, and a
     * null or empty result from getAttrInternal throws too, so callers never get null or "".
     */
    public static String getAttr(ContentResolver resolver, String attrKey) throws AttrNotFoundException {
        if (TextUtils.isEmpty(attrKey)) {
            throw new AttrNotFoundException(attrKey);
        }
        String result = getAttrInternal(resolver, attrKey);
        if (TextUtils.isEmpty(result)) {
            throw new AttrNotFoundException(attrKey);
        }

        LogUtil2.debug(TAG, "getAttr key = " + attrKey + ", value = " + result);
        return result;
    }

    /**
     * get attr from content provider.
     *
     * @param resolver ContentResolver
     * @param attrKey attr key
     * @return attr value
     */
    private static String getAttrInternal(ContentResolver resolver, String attrKey) {
        String result = null;
        Cursor cursor = null;
        try {
            // The key is passed as a bound selection argument rather than concatenated into the
            // where clause.
            String where = ATTR_KEY + " = ?";
            cursor = resolver.query(CONTENT_FACE_CLUSTER_URI, ATTR_INFO_PROJECTION, where, new String[] {attrKey},
                    SHOW_ORDER_SORT);
            // Only the first matching row is read; a null cursor, an empty cursor and a thrown
            // exception all leave result null.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(ATTR_VALUE));
            } else {
                LogUtil2.warning(TAG, "getAttrInternal cursor == null");
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getAttrInternal query catch exception = " + e);
        } finally {
            // Closed in finally so the cursor is released on the success, empty and exception
            // paths alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * insert attr to content provider.
     *
     * @param resolver ContentResolver
     * @param values attr value
     */
    private static void insertAttr(ContentResolver resolver, ContentValues values) {
        LogHelper.logWithValue("insertAttr values = ", values, TAG);
        try {
            resolver.insert(CONTENT_FACE_CLUSTER_URI, values);
        } catch (Exception ex) {
            LogUtil2.error(TAG, ex.getMessage());
        }
    }

    /**
     * set attr to content provider, if attr key already exist, will be replaced.
     * use as setProperty
     *
     * @param resolver ContentResolver
     * @param attrKey attr key
     * @param attrValue attr value
     * @return true if attr key and attr value are not empty
     */
    public static boolean putAttr(ContentResolver resolver,
            String attrKey, String attrValue) {
        boolean result = false;
        // An empty key or value returns false without touching the provider; otherwise the result
        // is always true, because putAttrInternal returns true whether its update or insert
        // succeeded or failed.
        if (!TextUtils.isEmpty(attrKey) && !TextUtils.isEmpty(attrValue)) {
            result = putAttrInternal(resolver, attrKey, attrValue);
        }
        return result;
    }

    /**
     * set or update attr value to content provider.
     */
    private static boolean putAttrInternal(ContentResolver resolver,
            String attrKey, String value) {
        ContentValues values = new ContentValues();
        values.put(ATTR_KEY, attrKey);
        values.put(ATTR_VALUE, value);
        try {
            // getAttr acts as the existence check: if it returns, the row is updated; if it
            // throws, a row is inserted. A stored row whose value is empty also throws, so that
            // case goes to insert.
            getAttr(resolver, attrKey);
            updateAttr(resolver, values);
        } catch (AttrNotFoundException ex) {
            insertAttr(resolver, values);
        }
        return true;
    }

    /**
     * update attr in content provider.
     */
    private static void updateAttr(ContentResolver resolver, ContentValues values) {
        // Stays -1 in the log when update throws, which tells a failure apart from an update that
        // matched 0 rows.
        int rows = -1;

        try {
            rows = resolver.update(CONTENT_FACE_CLUSTER_URI,
                    values, ATTR_KEY + " = ?", new String[] {String.valueOf(values.get(ATTR_KEY))});
        } catch (Exception ex) {
            LogUtil2.error(TAG, ex.getMessage());
        }
        LogUtil2.debug(TAG, "updateAttr values = " + values + ", rows = " + rows);
    }
}
