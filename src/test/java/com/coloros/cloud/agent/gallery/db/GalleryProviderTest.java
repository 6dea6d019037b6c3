package com.coloros.cloud.agent.gallery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import apphost.AppHost;
import cloudserver.LocalCloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryProviderTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        // server stays null in the first test, which never starts it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void imageRowInsertedByTheGalleryComesBackByIdWithItsSyncStartTime() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_original_data", "/sdcard/DCIM/Camera/a.jpg");
        values.put("_md5", "0cc175b9c0f1b6a831c399e269772661");
        // Only the path and md5 are supplied. The returned row Uri is queried directly, so exactly
        // one row is expected, and _start_sync_time must have been filled by the provider.
        Uri row = resolver.insert(ImagesUris.imagesUri, values);
        try (Cursor c = resolver.query(row, new String[] {"_original_data", "_start_sync_time"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("/sdcard/DCIM/Camera/a.jpg", c.getString(0));
            assertTrue(c.getLong(1) > 0);
        }
    }

    @Test
    public void cloudPrivacyStateIsOneOnceTheLicenceIsAgreed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri privacy = Uri.parse("content://ocloudgallery/privacy");
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        // call returns a Bundle, and the state is the int under the key cloud.
        assertEquals(1, app.getContentResolver().call(privacy, "getCloudPrivacyState", null, null).getInt("cloud"));
    }
}
