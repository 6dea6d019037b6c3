/*
 * Reads and writes the shared_album table, and deletes shared_image rows by album, through
 * connections fetched from the ShareGalleryDbManager given at construction. Each public method
 * returns a failure value when CloudDeviceInfo reports the user as not unlocked: -1 for the int
 * methods, false for the boolean ones and null for queryAlbums. Write methods run inside one
 * transaction that is marked successful only after every statement ran, so a SQLiteException rolls
 * the batch back in endTransaction; the exception is logged, not rethrown. fillAlbumValues and
 * readAlbumFromCursor convert between SharedAlbumEntity and row columns.
 */
package com.coloros.cloud.share.album.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.share.CreateSharedAlbumResponse;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class SharedAlbumDbControl {
    private static String TAG = "SharedAlbumDbControl";
    /**
     * Source of every connection; the manager caches them, and this class never closes a database.
     */
    private ShareGalleryDbManager dbManager;

    public SharedAlbumDbControl(ShareGalleryDbManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * Copies the group id, name, times and owner fields from the create response onto the local
     * row found by client_group_id. Returns false for a null result, a locked user, an empty
     * client id or a non-positive mGroupId, and true only when at least one row was updated. Cover
     * and avatar columns are left untouched.
     */
    public boolean updateAlbumGroupId(String clientGroupId, CreateSharedAlbumResponse.CreateSharedAlbumResult
            result) {
        if (result == null) {
            LogUtil2.error(TAG, "result is null ");
            return false;
        }

        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return false;
        }

        if (TextUtils.isEmpty(clientGroupId) || result.mGroupId <= 0) {
            LogUtil2.error(TAG, "clientGroupId = " + clientGroupId + ", result = " + result.toString());
            return false;
        }

        boolean ret = false;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("group_id", result.mGroupId);
            values.put("group_name", result.mGroupName);
            values.put("create_time", result.mCreateTime);
            values.put("update_time", result.mUpdateTime);
            values.put("owner_id", result.mGroupOwnerId);
            values.put("owner_name", result.mUserName);

            int affectedCount = database.update("shared_album", values, "client_group_id = ?",
                    new String[]{clientGroupId});
            if (affectedCount > 0) {
                ret = true;
            }
            // Committed even when no row matched, since an update of zero rows changes nothing.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "updateAlbumGroupId failed. SQLiteException", e);
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Inserts a locally created album without group_id or owner columns; updateAlbumGroupId can
     * later fill them by matching the same clientGroupId. SQLiteDatabase.insert returns -1 on
     * error, so the > 0 test also reports a failed insert as false.
     */
    public boolean createSharedAlbum(String albumName, String clientGroupId) {
        LogUtil2.info(TAG, "createSharedAlbum() albumName = " + albumName + ", clientGroupId = " + clientGroupId);
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return false;
        }

        if (TextUtils.isEmpty(albumName) || TextUtils.isEmpty(clientGroupId)) {
            return false;
        }

        boolean ret = false;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            fillNewAlbumValues(values, albumName, clientGroupId);

            if (database.insert("shared_album", null, values) > 0) {
                ret = true;
            }

            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "insertImage failed. SQLiteException", e);
        } finally {
            database.endTransaction();
        }
        return ret;
    }
    /**
     * Returns -1 when locked or when CloudUtils.isEmpty(clientGroupIds) is true. Otherwise it returns how many
     * ids matched at least one row, not the number of rows. For example, ids ["a","b",""] where
     * "a" matches 2 rows and "b" none gives 1.
     */
    public int deleteAlbumWithClientGroupId(List<String> clientGroupIds) {
        LogUtil2.info(TAG, "deleteAlbumWithClientGroupId()");

        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return -1;
        }

        if (CloudUtils.isEmpty(clientGroupIds)) {
            return -1;
        }

        int deletedCount = 0;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            for (String clientGroupId : clientGroupIds) {

                // Empty ids are skipped without being counted and without aborting the rest of the
                // batch.
                if (TextUtils.isEmpty(clientGroupId)) {
                    continue;
                }

                int affectedRows = database.delete("shared_album", "client_group_id = ?",
                        new String[]{clientGroupId});

                if (affectedRows > 0) {
                    ++deletedCount;
                }
            }

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "deleteAlbumsWithShareId failed. SQLiteException", e);
            // Reset because the rollback in endTransaction undoes every delete made so far in the
            // loop.
            deletedCount = 0;
        } finally {
            database.endTransaction();
        }
        return deletedCount;
    }

    /**
     * Arguments go straight to SQLiteDatabase.query, so selection uses ? placeholders bound from
     * selectionArgs. readAlbumFromCursor reads fourteen columns by name, so any non-null
     * projection must include all of them. Returns null, not an empty list, when locked, when no
     * row matches or on SQLiteException.
     */
    public ArrayList<SharedAlbumEntity> queryAlbums(String[] projects, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder,
                                             String limit) {
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return null;
        }

        ArrayList<SharedAlbumEntity> assets = null;
        SQLiteDatabase database = dbManager.getReadableDatabase();
        // try-with-resources closes the cursor on every path, including a throw from
        // readAlbumFromCursor.
        try (Cursor cursor = database.query("shared_album", projects, selection, selectionArgs, groupBy, having, sortOrder, limit)) {
            if (cursor != null && cursor.moveToFirst()) {
                assets = new ArrayList<>();
                do {
                    assets.add(readAlbumFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "deleteImageWithShareId failed. SQLiteException", e);
        }
        return assets;
    }

    /**
     * Writes each non-null album with replace, which inserts or, on a unique-key conflict,
     * replaces the existing row. The count is of albums whose replace returned a row id; null
     * entries are skipped. Returns -1 for a locked user or an empty list.
     */
    public int insertAlbum(List<SharedAlbumEntity> albums) {
        LogUtil2.info(TAG, "insertAlbum()");
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return -1;
        }

        if (CloudUtils.isEmpty(albums)) {
            return -1;
        }

        int insertCount = 0;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            // One ContentValues is reused across the loop; fillAlbumValues clears it first, so no
            // column from the previous album carries into the next.
            ContentValues values = new ContentValues();
            for (SharedAlbumEntity album : albums) {
                if (album == null) {
                    continue;
                }

                fillAlbumValues(album, values);

                if (database.replace("shared_album", null, values) > 0) {
                    ++insertCount;
                }
            }

            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "insertImage failed. SQLiteException", e);
        } finally {
            database.endTransaction();
        }
        return insertCount;
    }

    /**
     * Matches each album by its client_group_id and counts albums that updated at least one row,
     * so three albums where one has no stored row gives 2. Because fillAlbumValues never writes
     * cover_file_local_path, an update keeps the stored value. On SQLiteException the count is
     * reset to 0 to match the rollback.
     */
    public int updateAlbum(List<SharedAlbumEntity> albums) {
        LogUtil2.info(TAG, "updateAlbum()");

        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return -1;
        }

        if (CloudUtils.isEmpty(albums)) {
            return -1;
        }

        int updateCount = 0;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (SharedAlbumEntity album : albums) {
                if (album == null) {
                    continue;
                }

                fillAlbumValues(album, values);

                int affectedRows = database.update("shared_album", values, "client_group_id = ?",
                        new String[]{album.getClientGroupId()});


                if (affectedRows > 0) {
                    ++updateCount;
                }
            }
            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "updateAlbum failed. SQLiteException", e);
            updateCount = 0;
        } finally {
            database.endTransaction();
        }
        return updateCount;
    }

    /**
     * Deletes shared_image rows for each local album id and returns how many ids matched at least
     * one image, not how many images went; empty ids are skipped. For example ids ["a","b"] where
     * "a" has 10 images and "b" none gives 1.
     */
    public int deleteAlbumImagesWithClientGroupId(List<String> clientGroupIds) {
        LogUtil2.info(TAG, "deleteAlbumImagesWithClientGroupId()");

        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return -1;
        }

        if (CloudUtils.isEmpty(clientGroupIds)) {
            return -1;
        }

        int deletedCount = 0;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {
            for (String clientGroupId : clientGroupIds) {

                if (TextUtils.isEmpty(clientGroupId)) {
                    continue;
                }

                int affectedRows = database.delete("shared_image", "client_group_id = ?",
                        new String[]{clientGroupId});

                if (affectedRows > 0) {
                    ++deletedCount;
                }
            }
            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "deleteImagesWithShareId failed. SQLiteException", e);
            deletedCount = 0;
        } finally {
            database.endTransaction();
        }
        return deletedCount;
    }

    /**
     * Removes one user's images from one album in a single statement. The result is a flag, not a
     * count: 1 when any row went (5 rows deleted still gives 1), 0 when none matched or the delete
     * failed, and -1 for a locked user, a non-positive groupId or an empty shareUserId.
     */
    public int deleteUserAlbumImagesWithGroupId(long groupId, String shareUserId) {
        LogUtil2.info(TAG, "deleteUserAlbumImagesWithGroupId()");

        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return -1;
        }

        if (groupId <= 0 || TextUtils.isEmpty(shareUserId)) {
            return -1;
        }

        boolean deleted = false;
        SQLiteDatabase database = dbManager.getWritableDatabase();
        database.beginTransaction();
        try {

            int affectedRows = database.delete("shared_image", "group_id = ? AND share_user_id= ? ",
                    new String[]{String.valueOf(groupId), shareUserId});

            if (affectedRows > 0) {
                deleted = true;
            }

            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "deleteUserAlbumImagesWithGroupId failed. SQLiteException", e);
        } finally {
            database.endTransaction();
        }
        return deleted ? 1 : 0;
    }

    /**
     * Both timestamps take one clock reading, so a new album starts with create_time equal to
     * update_time. is_belong 1 marks it as owned, which readAlbumFromCursor maps back through
     * setOwner.
     */
    private void fillNewAlbumValues(ContentValues values, String albumName, String clientGroupId) {
        values.clear();
        long now = System.currentTimeMillis();
        values.put("client_group_id", clientGroupId);
        values.put("group_name", albumName);
        values.put("create_time", now);
        values.put("update_time", now);
        values.put("is_belong", 1);
    }

    /**
     * Writes thirteen columns; cover_file_local_path, which readAlbumFromCursor reads, is not
     * among them. is_belong stores the owner flag as 1 or 0.
     */
    private void fillAlbumValues(SharedAlbumEntity album, ContentValues values) {
        values.clear();

        values.put("client_group_id", album.getClientGroupId());
        values.put("group_id", album.getGroupId());
        values.put("group_name", album.getGroupName());
        values.put("create_time", album.getCreateTime());
        values.put("update_time", album.getUpdateTime());
        values.put("owner_id", album.getOwnerId());
        values.put("owner_name", album.getOwnerName());
        values.put("owner_avatar", album.getOwnerAvatar());
        values.put("cover_image_data", album.getCoverImageData());
        values.put("is_belong", album.isOwner() ? 1 : 0);
        values.put("cover_user_id", album.getCoverUserId());
        values.put("cover_file_id", album.getCoverFileId());
        values.put("cover_original_path", album.getCoverOriginalPath());
    }

    /**
     * Each column index is looked up by name, so column order in the cursor does not matter;
     * is_belong counts as owned only when it equals 1, so any other value reads as not owned.
     */
    private SharedAlbumEntity readAlbumFromCursor(Cursor cursor) {
        SharedAlbumEntity album = new SharedAlbumEntity();
        album.setClientGroupId(cursor.getString(cursor.getColumnIndex("client_group_id")));
        album.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
        album.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
        album.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        album.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        album.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
        album.setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
        album.setOwnerAvatar(cursor.getString(cursor.getColumnIndex("owner_avatar")));
        album.setCoverImageData(cursor.getString(cursor.getColumnIndex("cover_image_data")));
        album.setOwner(cursor.getInt(cursor.getColumnIndex("is_belong")) == 1);
        album.setCoverUserId(cursor.getString(cursor.getColumnIndex("cover_user_id")));
        album.setCoverFileId(cursor.getString(cursor.getColumnIndex("cover_file_id")));
        album.setCoverOriginalPath(cursor.getString(cursor.getColumnIndex("cover_original_path")));
        album.setCoverFileLocalPath(cursor.getString(cursor.getColumnIndex("cover_file_local_path")));
        return album;
    }
}
