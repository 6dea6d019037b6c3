package com.coloros.cloud.agent.gallery.slimming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import apphost.AppHost;
import apphost.HeldDownload;

import com.coloros.cloud.agent.gallery.db.ImagesUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Storage optimising turned off brings a slimmed photo's original back; the user deletes the photo while it comes
 * down: the gallery marks its row deleted and tells the app its recycle bin changed, and the app's own sync cancels
 * the download (GalleryDataSync: a deleted row still downloading). The download stops and no file lands at the path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryDeletedWhileDownloadingTest.Phone.class)
public class GalleryDeletedWhileDownloadingTest {
    /** The slimming test's phone, its photos named after this class. */
    public static class Phone extends GallerySlimmingJobServiceTest.PhoneWithPhotos {
    }

    private final GallerySlimmingJobServiceTest phone = new GallerySlimmingJobServiceTest();
    private final GallerySlimmingJobServiceTest.PhoneWithPhotos app = phone.app;
    private HeldDownload held;

    @Before
    public void setUp() throws Exception {
        phone.setUp();
        phone.slim();
        held = new HeldDownload(app, app.old);
    }

    @After
    public void tearDown() {
        held.release();
        phone.tearDown();
    }

    @Test
    public void aPhotoDeletedWhileItsOriginalComesDownGetsNoFile() throws Exception {
        phone.gallerySets(0);
        assertTrue("comes down", AppHost.waitWithServices(app, held::comesDown));

        String[] path = {app.old.getPath()};
        assertTrue(app.old.delete());
        app.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", path);
        ContentValues deleted = new ContentValues();
        deleted.put("_operation", 2);
        app.getContentResolver().update(ImagesUris.imagesUri, deleted, "_original_data=?", path);
        app.sendBroadcast(new Intent("com.coloros.cloud.action.ALBUM_DATA_CHANGED").setPackage(app.getPackageName())
                .putExtra("DATA", "RECYCLE"));
        boolean paused = AppHost.waitWithServices(app, held::paused);
        held.release();
        assertTrue("ended without its file", AppHost.waitWithServices(app, () -> held.ended() && !app.old.exists()));
        assertFalse("no copy beside it", phone.copy.exists());
        assertTrue("its download paused", paused);
    }
}
