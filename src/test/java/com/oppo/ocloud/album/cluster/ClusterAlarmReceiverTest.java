/*
 * Starts the app against a local cloud server, signs in and switches the gallery's album backup on
 * through the gallery's shared status table. It then fires the cluster alarm broadcast and checks
 * two effects: a face group request broadcast to the gallery package with status begin, and a
 * newly scheduled alarm.
 */
package com.oppo.ocloud.album.cluster;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import apphost.AppHost;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClusterAlarmReceiverTest {
    /**
     * Set by the test; tearDown stops it after each run.
     */
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the broadcasts the shadow application has recorded and gives true at the first one
     * that matches the action, the gallery package and the begin status; the test polls it through
     * AppHost.waitFor until it holds.
     */
    private boolean sentToGallery(Application app, String action) {
        // a copy: the app's threads may still be sending
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(sent.getAction()) && "com.coloros.gallery3d".equals(sent.getPackage())
                    && "begin".equals(sent.getStringExtra("status"))) {
                return true;
            }
        }
        return false;
    }

    /** With the gallery backup on, the cluster alarm asks the gallery for its face groups and arms the next alarm. */
    @Test
    public void alarmAsksTheGalleryForFaceGroupsAndArmsTheNext() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        // the gallery app turns its cloud backup on in the shared state
        ContentValues on = new ContentValues();
        on.put("_status", 1);
        app.getContentResolver().update(Uri.parse("content://ocloudgallery/external/global_status"), on,
                "_type=?", new String[] {"key_auto_sync_album"});
        // Waits until the app reads the new backup status, so the alarm below is not sent before
        // the switch is seen.
        assertTrue(AppHost.waitFor(RuntimeEnvironment::isGallerySyncOpen));

        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(ClusterAlarmReceiver.ACTION_CLUSTER_ALARM_REMIND_TRIGGER).setPackage(app.getPackageName()));
        assertTrue(AppHost.waitFor(() -> sentToGallery(app, "oppo.intent.action.ocloud.FACE_CLUSTER_GROUP_REQUEST")));
        // Only checks that some alarm is pending, not its time or its intent.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
