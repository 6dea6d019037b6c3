/*
 * Developer screen of buttons that exercise the shared-album database and sync paths. onClick
 * switches on the pressed view's id and either works on the UI thread or hands a Runnable from
 * this package to ThreadUtils.runInBackground. TimeTracker is marked in onCreate, and each timed
 * case logs elapsed time under a pair of labels around its work. The album delete case passes the
 * first loaded album to DeleteSharedAlbumTask, and QueryAllAlbumsTask logs through the TAG it
 * reads via getTag. Other cases clear the shared database or its anchors, or ask the sync manager
 * to back up or recover "album_share".
 */
package com.coloros.cloud.developer.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.TimeTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Dev database test activity for unit test.
 */
public class DevDbTestActivity extends Activity {
    /**
     * Log tag for this screen and, through getTag, for QueryAllAlbumsTask.
     */
    private static String TAG = "IdentifierManager";
    private Context context;

    private String groupId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dev_dbtest_layout);
        // Starts the clock that every later logElapsed call in onClick and in QueryAllAlbumsTask
        // measures against.
        TimeTracker.getInstance().markStart();
    }

    static String getTag() {
        return TAG;
    }

    public void onClick(View v){
        // One Cursor variable is reused by the database and media cases; each closes it before
        // leaving its block.
        Cursor cursor = null;
        switch (v.getId()) {
            case R.id.gallery_db_query_all_album:
                TimeTracker.getInstance().logElapsed("queryAllSharedAlbumFromServer 1");
                // The load runs on a background thread, so the closing label is logged by
                // QueryAllAlbumsTask when it ends, not here.
                ThreadUtils.runInBackground(new QueryAllAlbumsTask(this));
                break;
            case R.id.gallery_db_del_album:
                TimeTracker.getInstance().logElapsed("deleteSharedAlbum 1");
                // This load runs on the UI thread. Only the first album, if the list is non-empty
                // and that entry is not null, is deleted in the background, so "deleteSharedAlbum
                // 2" is logged before the delete finishes.
                List<SharedAlbumEntity> albumList = ShareGallerySyncManager.getInstance().loadSharedAlbums(false);
                if (albumList != null && albumList.size() > 0) {
                    SharedAlbumEntity oneAlbum = albumList.get(0);
                    if (oneAlbum != null) {
                        ThreadUtils.runInBackground(new DeleteSharedAlbumTask(this, oneAlbum));
                    }
                }
                TimeTracker.getInstance().logElapsed("deleteSharedAlbum 2");
                break;
            case R.id.gallery_db_send_server_test:
                TimeTracker.getInstance().logElapsed("addSharedImage 1");
                List<String> imgPathList = new ArrayList<String>();
                imgPathList.add("/storage/emulated/0/DCIM/Camera/IMG20180625204519.jpg");
                imgPathList.add("/storage/emulated/0/DCIM/Camera/Cshot/1510318267955/IMG20171110205109_4.jpg");
                imgPathList.add("/storage/emulated/0/DCIM/Camera/IMG20180606142022.jpg");
                TextUtils.isEmpty(groupId);
                List<Integer> imgTypeList = new ArrayList<Integer>();
                imgTypeList.add(10);
                imgTypeList.add(11);
                TimeTracker.getInstance().logElapsed("addSharedImage 2");
                break;
            case R.id.gallery_db_query_shared_img:
                TimeTracker.getInstance().logElapsed("queryNewSharedAlbumLimit2 1");
                ArrayList<SharedAlbumEntity> list = ShareGalleryDbManager.getInstance().queryAllAlbums("2");
                if (list != null && list.size() > 0) {
                    LogUtil2.info(TAG, "queryNewSharedAlbumLimit2() size = " + list.size());
                }
                TimeTracker.getInstance().logElapsed("queryNewSharedAlbumLimit2");
                break;
            case R.id.gallery_db_del_shared_img:
                TimeTracker.getInstance().logElapsed("deleteSharedImage 1");
                // Fixed group id. Only the first image of that album is removed, by its client id,
                // and a null or empty result deletes nothing.
                String albumGroupId = "ClientGroupId_1";
                ArrayList<SharedImageEntity> images = ShareGallerySyncManager.getInstance().getSharedImagesByAlbum(albumGroupId);
                if (images != null && images.size() > 0) {
                    List<String> clientIds = new ArrayList<String>();
                    SharedImageEntity oneImage = images.get(0);
                    if (oneImage != null) {
                        clientIds.add(oneImage.getClientId());
                        ShareGallerySyncManager.getInstance().deleteAlbumEntries(clientIds);
                    }
                }
                TimeTracker.getInstance().logElapsed("deleteSharedImage 2");
                break;
            case R.id.gallery_db_query_shared_waiting_img:
                SQLiteDatabase db = ShareGalleryDbManager.getInstance().getReadableDatabase();
                if (null != db) {
                    // Counts image rows with no shared_id or with dirty set to 1; the cursor is
                    // closed right after the count is read.
                    cursor = db.query("shared_image", null, "shared_id IS NULL OR dirty=1", null, null, null, null);
                    if (null != cursor) {
                        int count = cursor.getCount();
                        cursor.close();
                    }
                }
                break;
            case R.id.gallery_db_title_get_media:
                try {
                    // A fresh cursor sits before the first row, so moveToNext here lands on the
                    // same first row that moveToFirst reaches in the second query; both log that
                    // row's DATA column.
                    cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        LogUtil2.debug(TAG, "djdj, 1111=" + cursor.getString(0));
                    }
                } catch (Exception e) {
                    LogUtil2.info(TAG, "query media failed: " + e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }

                try {
                    cursor = context
                            .getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] { MediaStore.Images.Media.DATA
                                    }, null, null, null);
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        LogUtil2.debug(TAG, "djdj, 2222=" + cursor.getString(0));
                    }
                } catch (Exception e) {
                    LogUtil2.info(TAG, "query media failed: " + e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }

                // After the two media queries, the id lookup is started off the UI thread.
                ThreadUtils.runInBackground(new RemoveSharedIdsTask(this));
                break;
            case R.id.db_clear_shared_anchor:
                LogUtil2.info(TAG, "clearSharedImageAnchor");
                // Besides clearing the anchors, this case sets the recovery-done flag for
                // album_share to false.
                PrefUtils.setRecoveryDone(this, "album_share", false);
                ShareGalleryDbManager.getInstance().clearAllSharedAnchor();
                break;
            case R.id.db_clear_shared_all:
                LogUtil2.info(TAG, "clearSharedDb");
                ShareGalleryDbManager.getInstance().clearAllSharedDb();
                // After the shared tables are wiped, the stored all-album info time is set to -1.
                PrefUtils.setAllSharedAlbumInfoTime(CloudApplication.appContext, -1L);
                break;
            case R.id.db_backup_sharedalbum:
                LogUtil2.info(TAG, "backupAlbumShareData");
                // Backup and recovery differ only in the second argument, 0 here and 1 below; both
                // pass the same third value, 65536.
                AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
                break;
            case R.id.db_recovery_sharedalbum:
                LogUtil2.info(TAG, "recoveryShareData");
                AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 1, 65536);
                break;
            default:
                break;
        }
    }
}
