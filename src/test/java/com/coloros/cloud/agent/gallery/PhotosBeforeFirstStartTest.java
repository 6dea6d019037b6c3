package com.coloros.cloud.agent.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.GalleryModules;
import apphost.MediaStoreStandIn;
import apphost.SettingsHost;
import apphost.SyncDevice;
import apphost.SyncHosts;
import cloudserver.GalleryPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.CloudModuleSwitchGuideActivity;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.agent.gallery.db.ImagesUris;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A phone that holds a photo of the day before and its signed-in system account before the app's first start: the
 * app's first scan of the media store takes the photo in, and it reaches the server once the user turns photo sync on
 * from its screen (the album's switch guide).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhotosBeforeFirstStartTest.PhoneWithPhotos.class)
public class PhotosBeforeFirstStartTest {
    /** The phone before the app starts: the local server, the account signed in, the camera's photo of yesterday. */
    public static class PhoneWithPhotos extends CloudApplication {
        static final byte[] BYTES = "a photo of yesterday".getBytes(StandardCharsets.UTF_8);
        static LocalCloudServer server;
        static String token;
        static File photo;

        @Override
        public void onCreate() {
            try {
                server = AppHost.start(this);
                token = AccountAppStandIn.signIn(this, "tester");
                MediaStoreStandIn.install();
                MediaStoreStandIn media = MediaStoreStandIn.phone();
                photo = media.takePhoto("PhotosBeforeFirstStartTest.jpg", BYTES);
                ContentValues yesterday = new ContentValues();
                yesterday.put("date_added", System.currentTimeMillis() / 1000 - 24 * 3600);
                media.update(MediaStore.Files.getContentUri("external"), yesterday, "_data=?",
                        new String[] {photo.getPath()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private final PhoneWithPhotos app = (PhoneWithPhotos) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SyncHosts.useServer(PhoneWithPhotos.server);
        SyncDevice.ready(app);
        GalleryModules.install(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        // the gallery's thumbnail of the photo, which the app keeps on the phone's storage
        ImageFile image = GalleryProviderUtils.queryImageFile(app, "_original_data=?",
                new String[] {PhoneWithPhotos.photo.getPath()});
        if (image != null) {
            new File(image.getThumbPath(app)).delete();
        }
        MediaStoreStandIn.phone().removeMade();
        PhoneWithPhotos.server.stop();
    }

    @Test
    public void photoFromBeforeTheFirstStartBacksUpOncePhotoSyncIsOn() throws Exception {
        Intent intent = new Intent(app, CloudModuleSwitchGuideActivity.class).putExtra("module", "album");
        CloudModuleSwitchGuideActivity guide = Robolectric.buildActivity(CloudModuleSwitchGuideActivity.class, intent)
                .setup().get();
        SettingsHost.nextTap();
        guide.findViewById(R.id.cloud_module_switch_enter_btn).performClick();

        assertTrue("the photo is backed up", AppHost.waitWithServices(app, () -> backedUp() == 1));
        assertArrayEquals(PhoneWithPhotos.BYTES,
                GalleryPart.photo(PhoneWithPhotos.server, PhoneWithPhotos.token, PhoneWithPhotos.photo.getPath()));
    }

    /** The gallery's rows that the server gave a global id. */
    private int backedUp() {
        try (Cursor rows = app.getContentResolver().query(ImagesUris.imagesUri, new String[] {"_id"},
                "_global_id IS NOT NULL", null, null)) {
            return rows.getCount();
        }
    }
}
