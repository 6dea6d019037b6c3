package com.coloros.cloud.agent.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.GalleryModules;
import apphost.MediaStoreStandIn;
import apphost.SyncDevice;
import apphost.SyncHosts;
import cloudserver.GalleryPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The album backup and restore (GallerySyncAgent, module "album") from the program's start: a signed-in user turns
 * photo sync on and the camera's two photos (one over 4 MiB) back up, the server holding their bytes; signing out
 * with the local data deleted leaves the phone without them, and signing in again with photo sync on brings them
 * back: their bytes at their paths, listed by the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupRestoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloudServer server;
    private MediaStoreStandIn media;
    private File[] photos = {};

    @Before
    public void setUp() throws Exception {
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        GalleryModules.install(app);
        media = MediaStoreStandIn.phone();
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        // the gallery's thumbnails of the photos, which the app keeps on the phone's storage
        for (File photo : photos) {
            ImageFile image = GalleryProviderUtils.queryImageFile(app, "_original_data=?",
                    new String[] {photo.getPath()});
            if (image != null) {
                new File(image.getThumbPath(app)).delete();
            }
        }
        media.removeMade();
        server.stop();
    }

    @Test
    public void photosBackUpAndComeBackToAPhoneWithoutThem() throws Exception {
        // a camera-size first photo, over the 4 MiB that one upload takes (it goes up in blocks)
        byte[][] bytes = {new byte[5 * 1024 * 1024 + 7], "a second photo".getBytes(StandardCharsets.UTF_8)};
        new Random(1).nextBytes(bytes[0]);
        photos = new File[] {media.takePhoto("AlbumBackupRestoreTest_1.jpg", bytes[0]),
                media.takePhoto("AlbumBackupRestoreTest_2.jpg", bytes[1])};

        String token = signInWithPhotoSync();
        assertTrue("the photos are backed up", AppHost.waitWithServices(app, () -> backedUp() == photos.length));
        for (int i = 0; i < photos.length; i++) {
            assertArrayEquals(bytes[i], GalleryPart.photo(server, token, photos[i].getPath()));
        }

        AccountAppStandIn.signOut(app, true);
        assertTrue("the phone has no photos", AppHost.waitWithServices(app,
                () -> !photos[0].exists() && !photos[1].exists() && settled()));

        signInWithPhotoSync();
        assertTrue("the photos come back", AppHost.waitWithServices(app, () -> listed(photos[0]) && listed(photos[1])));
        for (int i = 0; i < photos.length; i++) {
            assertArrayEquals(bytes[i], Files.readAllBytes(photos[i].toPath()));
        }
    }

    /**
     * Photo sync on (the album's switch, as the home screen turns it on), then the sign-in; the account's token.
     * The app tells its modules of a sign-in only when it already holds an account (AccountManager.notifyAccountLogin
     * returns while the account it looks up in the background is missing), so it has looked one up, as after any
     * earlier use.
     */
    private String signInWithPhotoSync() throws InterruptedException {
        CloudSdkManager.getInstance().openOneModuleSyncSwitch(app, true, "album");
        AccountManager.getInstance(app).getTokenAccount();
        assertTrue(AppHost.waitWithServices(app, () -> com.coloros.cloud.RuntimeEnvironment.isGallerySyncOpen()
                && settled() && AccountManager.getInstance(app).getTokenAccount() != null));
        return AppHost.signIn(app);
    }

    /** The gallery's rows that the server gave a global id. */
    private int backedUp() {
        try (Cursor rows = app.getContentResolver().query(ImagesUris.imagesUri, new String[] {"_id"},
                "_global_id IS NOT NULL", null, null)) {
            return rows.getCount();
        }
    }

    /** The app's background work (the switch's tasks) is done. */
    private static boolean settled() {
        ThreadPoolExecutor background = ReflectionHelpers.getStaticField(ThreadUtils.class, "workerExecutor");
        return background.getActiveCount() == 0 && background.getQueue().isEmpty();
    }

    /** The photo is on the phone: its file, and its row among the media store's images. */
    private boolean listed(File photo) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data=?", new String[] {photo.getPath()}, null)) {
            return photo.exists() && rows.getCount() == 1;
        }
    }
}
