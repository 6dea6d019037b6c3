/*
 * Drives the face cluster exchange between the gallery and the cloud from end to end. After it
 * starts a local cloud server, readies the sync device, accepts the licence, signs in and switches
 * the gallery's album backup on, it installs a gallery face store holding two photos in group 7
 * named Ann. It then starts the Main service twice: first with the group upload trigger, then with
 * the result trigger. Each time it waits for a broadcast with status end and type success. Last,
 * it reads the rows the gallery received in its response table.
 */
package com.oppo.ocloud.album.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import apphost.AppHost;
import apphost.GalleryFaces;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.Main;
import com.coloros.cloud.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClusterManagerTest {
    /**
     * Started in the test and stopped in tearDown.
     */
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The gallery asks Main to send its face groups to the cloud (REQUEST_GROUP_TRIGGER), then for the cloud's grouping
     * (REQUEST_RESULT_TRIGGER): the groups come back into the gallery's response tunnel and the gallery hears "success".
     */
    @Test
    public void galleryFaceGroupsGoUpAndTheResultComesBackToTheGallery() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        ContentValues on = new ContentValues();
        on.put("_status", 1);
        app.getContentResolver().update(Uri.parse("content://ocloudgallery/external/global_status"), on,
                "_type=?", new String[] {"key_auto_sync_album"});
        assertTrue(AppHost.waitFor(RuntimeEnvironment::isGallerySyncOpen));
        GalleryFaces gallery = GalleryFaces.install();
        gallery.addFace("/sdcard/DCIM/Camera/IMG_1.jpg", 7, "Ann");
        // Two faces with the same group 7 and name Ann; the response read below should hold two
        // rows, the first with this group and name.
        gallery.addFace("/sdcard/DCIM/Camera/IMG_2.jpg", 7, "Ann");

        // The result trigger is sent only after the upload has ended with success, so the two
        // requests never overlap.
        start(app, new Intent("oppo.intent.action.gallery3d.REQUEST_GROUP_TRIGGER"));
        assertTrue(AppHost.waitFor(() -> toGallery(app, "oppo.intent.action.ocloud.FACE_CLUSTER_GROUP_REQUEST", "success")));
        start(app, new Intent("oppo.intent.action.gallery3d.REQUEST_RESULT_TRIGGER").putExtra("version", 0L)
                .putExtra("face_sdk_version", "1.0"));
        assertTrue(AppHost.waitFor(() -> toGallery(app, "oppo.intent.action.ocloud.FACE_CLUSTER_GROUP_RESULT", "success")));
        try (Cursor groups = gallery.rows("response")) {
            assertEquals(2, groups.getCount());
            // Only the first row is checked for group id and name; the count covers both rows.
            groups.moveToFirst();
            assertEquals(7, groups.getInt(groups.getColumnIndex("group_id")));
            assertEquals("Ann", groups.getString(groups.getColumnIndex("name")));
        }
    }

    /** The gallery heard the end of the exchange with this result. */
    private static boolean toGallery(Application app, String action, String result) {
        // a copy: the app's threads may still be sending
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(sent.getAction()) && "end".equals(sent.getStringExtra("status"))
                    && result.equals(sent.getStringExtra("type"))) {
                return true;
            }
        }
        return false;
    }

    /** Starts Main with the gallery's intent as the system does: create, then the start command. */
    private static void start(Application app, Intent intent) throws InterruptedException {
        intent.setClass(app, Main.class);
        Main main = Robolectric.buildService(Main.class, intent).create().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "syncManager") != null));
        // Flags 0 and start id 1 are passed on every call, as for a first start.
        main.onStartCommand(intent, 0, 1);
    }
}
