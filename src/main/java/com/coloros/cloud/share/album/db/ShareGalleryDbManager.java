/*
 * Central access point for the shared-album SQLite store: a lazily created singleton that owns one
 * ShareGalleryDbHelper, caches readable and writable connections, and forwards most album and
 * image operations to a SharedAlbumDbControl and a SharedImageDbControl. Both controls receive
 * this manager in their constructors and call back into getReadableDatabase or
 * getWritableDatabase, so their statements run on the connections cached here. The manager itself
 * handles the shared_anchor table, storing one timestamp per group id and sync type, and the bulk
 * clears of all three tables. The anchor methods and the album queries return early or null when
 * CloudDeviceInfo reports the user as not unlocked.
 */
package com.coloros.cloud.share.album.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.protocol.share.CreateSharedAlbumResponse;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareGalleryDbManager {
    /**
     * Volatile so a thread that sees a non-null value in the unsynchronized first check of
     * getInstance also sees the fully constructed manager.
     */
    private static volatile ShareGalleryDbManager instance;

    private static String TAG = "ShareGalleryDbManager";
    private ShareGalleryDbHelper dbHelper;
    /**
     * Cached connections, reopened through dbHelper when null or closed; access is guarded by the
     * manager's monitor through the synchronized getters.
     */
    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;
    private SharedAlbumDbControl albumDbControl;
    private SharedImageDbControl imageDbControl;

    /**
     * The helper is built before the controls, so a control can request a connection as soon as it
     * exists.
     */
    public ShareGalleryDbManager() {
        dbHelper = new ShareGalleryDbHelper(CloudApplication.appContext);
        albumDbControl = new SharedAlbumDbControl(this);
        imageDbControl = new SharedImageDbControl(this);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a manager.
     */
    public static ShareGalleryDbManager getInstance() {
        if (instance == null) {
            synchronized (ShareGalleryDbManager.class) {
                if (instance == null) {
                    instance = new ShareGalleryDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot both find the cache empty and open separate connections;
     * a connection closed elsewhere is caught by isOpen and replaced on the next call.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null || !readableDatabase.isOpen()) {
            readableDatabase = dbHelper.getReadableDatabase();
        }

        return readableDatabase;
    }

    /**
     * Same caching rule as getReadableDatabase, with its own field, so the two handles are tracked
     * independently.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null || !writableDatabase.isOpen()) {
            writableDatabase = dbHelper.getWritableDatabase();
        }
        return writableDatabase;
    }

    /**
     * The three packet methods pass their arguments unchanged to the image control; nothing is
     * checked here.
     */
    public void fillImagePackets(ArrayList<Packet<?>> packets, PacketFactory factory, PacketArray<?> dataArray) {
        imageDbControl.insertRawImagesForRecovery(packets, factory, dataArray);
    }

    public void copyImagePackets(ArrayList<Packet<?>> packets, PacketFactory factory, PacketArray<?> dataArray) {
        imageDbControl.updateRawImagesForRecovery(packets, factory, dataArray);
    }

    public void parseImagePackets(ArrayList<Packet<?>> packets, PacketFactory factory, PacketArray<?> dataArray) {
        imageDbControl.deleteRawImagesForRecovery(packets, factory, dataArray);
    }

    public int deleteUserAlbumImages(long groupId, String shareUserId) {
        return albumDbControl.deleteUserAlbumImagesWithGroupId(groupId, shareUserId);
    }

    public int deleteAlbumImages(List<String> clientGroupIds) {
        return albumDbControl.deleteAlbumImagesWithClientGroupId(clientGroupIds);
    }

    public int deleteAlbums(List<String> clientGroupIds) {
        return albumDbControl.deleteAlbumWithClientGroupId(clientGroupIds);
    }

    public int deleteImages(List<String> fileIds) {
        return imageDbControl.markImagesDeleted(fileIds);
    }

    /**
     * insertImages and updateImageGroupIds reach the same control method; insertImages passes a
     * null share id, updateImageGroupIds passes the caller's shareId.
     */
    public int insertImages(List<SharedImageEntity> images) {
        return imageDbControl.insertImages(images, null);
    }

    public int updateImageGroupIds(List<SharedImageEntity> images, String shareId) {
        return imageDbControl.insertImages(images, shareId);
    }

    public int insertAlbums(List<SharedAlbumEntity> albums) {
        return albumDbControl.insertAlbum(albums);
    }

    public int updateAlbums(List<SharedAlbumEntity> albums) {
        return albumDbControl.updateAlbum(albums);
    }

    public boolean updateAlbumGroupId(String clientGroupId, CreateSharedAlbumResponse.CreateSharedAlbumResult result) {
        return albumDbControl.updateAlbumGroupId(clientGroupId, result);
    }

    public ArrayList<SharedAlbumEntity> queryAlbums(String[] projects, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        return albumDbControl.queryAlbums(projects, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    /**
     * Only rows with a local client_group_id, newest update_time first, create_time breaking ties;
     * for example two albums both updated at 500 are ordered by which was created later. Returns
     * null rather than an empty list when nothing matches, when locked, or on SQLiteException,
     * because queryAlbums leaves its list null in those cases.
     */
    public List<SharedAlbumEntity> queryAllAlbums() {
        return queryAlbums(null, "client_group_id IS NOT NULL", null, null, null, "update_time DESC,create_time DESC", null);
    }

    /**
     * Same filter and order, with limit passed as SQLite's LIMIT text such as "20"; null means no
     * limit.
     */
    public ArrayList<SharedAlbumEntity> queryAllAlbums(String limit) {
        return queryAlbums(null, "client_group_id IS NOT NULL", null, null, null, "update_time DESC,create_time DESC", limit);
    }

    public boolean updateAlbumCovers(List<SharedAlbumEntity> albums) {
        return imageDbControl.updateGroupIds(albums);
    }

    public HashMap<String, String> queryImageMap(String groupId) {
        return imageDbControl.queryKeyByShareIdMap(groupId);
    }

    public ArrayList<SharedImageEntity> queryImages(String[] projects, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return imageDbControl.queryImages(projects, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public int insertImageFiles(List<ImageFile> imageFiles) {
        return imageDbControl.updateImageFiles(imageFiles);
    }

    public int updateImages(List<SharedImageEntity> images) {
        return imageDbControl.updateImages(images);
    }

    /**
     * A null where clause deletes every row. Exceptions are logged and swallowed, so callers
     * cannot tell whether the clear happened.
     */
    public void clearAllSharedAnchor() {
        LogUtil2.info(TAG, "clearAllSharedAnchor()");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase == null) {
            return;
        }
        try {
            writableDatabase.delete("shared_anchor", null, null);
        } catch (Exception e) {
            LogUtil2.error(TAG, "clearAllSharedAnchor failed. error = " + e.getMessage());
        }
    }

    public void clearAllSharedAlbum() {
        LogUtil2.info(TAG, "clearAllSharedAlbum()");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase == null) {
            return;
        }
        // The three deletes run without a transaction: if the shared_image delete throws after
        // shared_album succeeded, albums are gone while image and anchor rows stay.
        try {
            writableDatabase.delete("shared_album", null, null);
            writableDatabase.delete("shared_image", null, null);
            writableDatabase.delete("shared_anchor", null, null);
        } catch (Exception e) {
            LogUtil2.error(TAG, "clearAllSharedAlbum failed. error = " + e.getMessage());
        }
    }


    /**
     * Runs the same three deletes as clearAllSharedAlbum but holds the manager's monitor
     * throughout, so it cannot interleave with the connection getters or another clearAllSharedDb
     * call; the nested getWritableDatabase call reenters the same lock.
     */
    public synchronized void clearAllSharedDb() {
        LogUtil2.info(TAG, "clearAllSharedDb()");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase == null) {
            return;
        }
        try {
            writableDatabase.delete("shared_album", null, null);
            writableDatabase.delete("shared_image", null, null);
            writableDatabase.delete("shared_anchor", null, null);
        } catch (Exception e) {
            LogUtil2.error(TAG, "clearAllSharedDb failed. error = " + e.getMessage());
        }
    }

    /**
     * Non-positive ids are rejected before querying, and the id is bound as its decimal string, so
     * 42 becomes "42". A null result can mean a bad id, a locked user, an error or no match.
     */
    public ArrayList<SharedAlbumEntity> queryAlbumInfoByGroupId(long groupId) {
        LogUtil2.info(TAG, "queryAlbumInfoByGroupId. groupId = " + groupId);
        if (groupId <= 0) {
            return null;
        }

        return albumDbControl.queryAlbums(null, "group_id=?", new String[]{String.valueOf
                (groupId)}, null, null, null, null);
    }

    public ArrayList<SharedAlbumEntity> queryAlbumInfoByClientGroupId(String clientGroupId) {
        LogUtil2.info(TAG, "queryAlbumInfoByGroupId. clientGroupId = " + clientGroupId);
        if (TextUtils.isEmpty(clientGroupId)) {
            return null;
        }

        return albumDbControl.queryAlbums(null, "client_group_id=?", new String[]{clientGroupId}, null, null, null, null);
    }

    /**
     * file_id IS NULL selects image rows that have not been given a file id.
     */
    public ArrayList<SharedImageEntity> queryImagesWithoutFileId() {
        return imageDbControl.queryImages(null, "file_id IS NULL", null, null, null, null);
    }

    public ArrayList<SharedImageEntity> queryAllImages() {
        LogUtil2.info(TAG, "queryAllImage");
        return imageDbControl.queryImages(null, null, null, null, null, null);
    }

    /**
     * Skips rows flagged deleted; sorts newest share_time first, then share_index ascending within
     * one share time, then newest create_time.
     */
    public ArrayList<SharedImageEntity> queryAllImagesWithGroupId(long groupId) {
        LogUtil2.info(TAG, "queryAllImageWithGroupId. groupId = " + groupId);
        if (groupId <= 0) {
            return null;
        }

        return imageDbControl.queryImages(null, "deleted=0 AND group_id=?",
                new String[]{String.valueOf(groupId)}, null, null,
                "share_time DESC,share_index ASC,create_time DESC");
    }

    /**
     * Same filter and order as queryAllImagesWithGroupId, keyed by the local client_group_id; an
     * empty id returns null without querying.
     */
    public ArrayList<SharedImageEntity> queryAllImagesWithClientGroupId(String clientGroupId) {
        LogUtil2.info(TAG, "queryAllImageWithClientGroupId. clientGroupId = " + clientGroupId);
        if (TextUtils.isEmpty(clientGroupId)) {
            return null;
        }

        return imageDbControl.queryImages(null, "deleted=0 AND client_group_id=?", new String[]{clientGroupId}, null, null,
                "share_time DESC,share_index ASC,create_time DESC");
    }


    /**
     * Upsert of the anchor for one group id and sync type: the timestamp is updated first and a
     * row is inserted only when none matched. For example, the first call for ("g1", 1, 1000)
     * updates 0 rows and inserts; a later call for ("g1", 1, 2000) updates that row in place. The
     * key columns are added to values only on the insert path.
     */
    public void saveAnchor(String groupId, int syncType, long timestamp) {
        LogUtil2.debug(TAG, "setLast [" + groupId + "][" + syncType + "][" + timestamp +
                "]");
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        int update = getReadableDatabase().update("shared_anchor", values,
                "group_id =? AND sync_type =?", new String[]{groupId, String.valueOf(syncType)});
        if (update == 0) {
            values.put("group_id", groupId);
            values.put("sync_type", syncType);
            getReadableDatabase().insert("shared_anchor", null, values);
        }
    }

    /**
     * Does nothing when locked; otherwise removes the row for that group id and sync type, if one
     * exists.
     */
    public void removeLastAnchor(String groupId, int syncType) {
        LogUtil2.debug(TAG, "rmLast [" + groupId + "][" + syncType + "]");
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return;
        }
        getReadableDatabase().delete("shared_anchor",
                "group_id =? AND sync_type =?", new String[]{groupId, String.valueOf(syncType)});
    }

    /**
     * Returns null when locked or when no row matches; otherwise an entity holding the first
     * matching row's timestamp. The cursor is closed in finally even if a column read throws.
     */
    public SharedAnchorEntity queryAnchor(String groupId, int syncType) {
        boolean unlock = CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext);
        if (!unlock) {
            return null;
        }

        Cursor cursor = getReadableDatabase().query("shared_anchor", null,
                "group_id =? AND sync_type =?", new String[]{groupId, String.valueOf(syncType)},
                null, null, null);
        SharedAnchorEntity anchor = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    anchor = new SharedAnchorEntity();
                    // group_id and sync_type are read but only the timestamp is kept
                    cursor.getString(cursor.getColumnIndex("group_id"));
                    cursor.getInt(cursor.getColumnIndex("sync_type"));
                    anchor.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                }
            } finally {
                cursor.close();
            }
        }
        return anchor;
    }

    /**
     * An empty fileId or localPath returns false before touching the database; otherwise the
     * control's result is returned.
     */
    public boolean updateImageThumbLocalPath(String fileId, String localPath) {
        LogUtil2.info(TAG, "updateImageThumbLocalPath. fileId = " + fileId + ", localPath = " + localPath);
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(localPath)) {
            return false;
        }

        return imageDbControl.updateThumbLocalPath(fileId, localPath);
    }

    /**
     * An empty shareId returns null without a query.
     */
    public SharedImageEntity querySharedImageByShareId(String shareId) {
        LogUtil2.info(TAG, "querySharedImageByShareId. shareId = " + shareId);
        if (TextUtils.isEmpty(shareId)) {
            return null;
        }

        return imageDbControl.queryImageByShareId(shareId);
    }

    /**
     * Both ids are passed through unchecked, in the same order.
     */
    public SharedImageEntity queryImageByShareId(String fileId, String shareId) {
        return imageDbControl.queryImageByGroupAndShareId(fileId, shareId);
    }

    public void saveImageFiles(List<ImageFile> files) {
        imageDbControl.deleteRecycledImages(files);
    }

    /**
     * An empty name or id returns before the control is called; the control's boolean result is
     * dropped, so callers cannot see whether the insert succeeded.
     */
    public void createSharedAlbum(String groupName, String clientGroupId) {
        LogUtil2.info(TAG, "createSharedAlbum. albumName = " + groupName + ", clientGroupId = " + clientGroupId);

        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(clientGroupId)) {
            return;
         }
        albumDbControl.createSharedAlbum(groupName, clientGroupId);
    }
}
