/*
 * Drives the album publish screen under Robolectric, with a local cloud server that each test
 * starts and tearDown stops. Each test agrees the licence and signs in before it builds the
 * screen. The first test only opens the screen with a gallery selection and counts its items. The
 * second test first writes a photo file, adds it to the phone's media store and to the gallery's
 * image table as backed up, and creates a shared album. It then taps the share menu and polls the
 * share database until the photo's row holds a share id from the cloud.
 */
package com.coloros.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.MediaStoreStandIn;
import apphost.SyncDevice;
import apphost.SyncHosts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.util.CloudUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumPublishActivityTest {
    /**
     * Set by each test from AppHost.start; tearDown stops whichever server the test left here.
     */
    private LocalCloudServer server;

    @After
    public void tearDown() {
        // Stops the server after every test, so no test's server outlives it.
        server.stop();
    }

    /** Opened with the gallery's selection, the publish screen shows a caption and one slot per readable photo id. */
    @Test
    public void showsACaptionAndOneSlotPerSelectedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        // Of "3", "x" and "7", only two parse as photo ids; with the caption item that gives the
        // three items asserted below.
        Intent open = new Intent(app, AlbumPublishActivity.class).putExtra("add_in_album_client_groupId", "local-1")
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("3", "x", "7")));
        AlbumPublishActivity screen = Robolectric.buildActivity(AlbumPublishActivity.class, open).setup().get();
        // Lets pending work run first, so the finishing state and the item count are read after
        // the screen has loaded the selection.
        AppHost.idle();
        // One id is unreadable, yet the screen stays open instead of finishing.
        assertFalse(screen.isFinishing());
        assertEquals(3, screen.adapter.getItemCount());
    }

    /** Sharing a photo that the gallery has backed up posts it to the album on the cloud, which gives it its share id. */
    @Test
    public void sharingABackedUpPhotoPostsItToTheCloudAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        // The app's sync calls must reach the server started just above, where the photo is
        // posted.
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        // The file must exist with real bytes, because its MD5 is computed from it below and
        // stored in the gallery row.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        // The media id returned here is the selection passed to the screen.
        long id = MediaStoreStandIn.phone().addPhoto(photo);
        // the gallery's row of the photo, backed up: the cloud's file id
        ContentValues backedUp = new ContentValues();
        backedUp.put("_original_data", photo.getAbsolutePath());
        // The hash comes from the same file written above, so the gallery row matches the photo on
        // disk.
        backedUp.put("_md5", CloudUtils.md5OfFile(photo));
        backedUp.put("_file_id", "file-1");
        backedUp.put("_global_id", "album-1");
        backedUp.put("_size", photo.length());
        backedUp.put("_media_type", 1);
        app.getContentResolver().insert(ImagesUris.imagesUri, backedUp);
        // The album gets client group id "local-1", which is the id the publish intent names.
        BinderCalls.call(() -> CloudDataModel.createSharedAlbum("Trip", "local-1"));

        Intent open = new Intent(app, AlbumPublishActivity.class).putExtra("add_in_album_client_groupId", "local-1")
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(String.valueOf(id))));
        AlbumPublishActivity screen = Robolectric.buildActivity(AlbumPublishActivity.class, open).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_album_share);
        // The screen finishes at once after the tap, and the post to the cloud goes on afterwards;
        // this is why the row is polled below.
        assertTrue(screen.isFinishing());
        List<SharedImageEntity> posted = new ArrayList<>();
        assertTrue(AppHost.waitFor(() -> {
            // Each poll clears the list first, so rows from an earlier attempt never add to the
            // count.
            posted.clear();
            // no rows yet: null
            List<SharedImageEntity> rows = ShareGalleryDbManager.getInstance().queryAllImages();
            posted.addAll(rows == null ? Collections.emptyList() : rows);
            // Waits for exactly one row whose share id is set.
            return posted.size() == 1 && posted.get(0).getShareId() != null;
        }));
        // The posted row keeps the photo's path and the gallery row's file id, "file-1".
        assertEquals(photo.getAbsolutePath(), posted.get(0).getOriginalData());
        assertEquals("file-1", posted.get(0).getFileId());
    }
}
