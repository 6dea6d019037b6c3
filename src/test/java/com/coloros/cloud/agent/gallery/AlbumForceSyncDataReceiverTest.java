/*
 * Sends the force-sync broadcast twice and checks what the app stores. After reason 2, the album's
 * consumption-abort value is positive and the sync result code is 19. A broadcast with reason 3
 * sent right after leaves the code at 19.
 */
package com.coloros.cloud.agent.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;

import app.upload.crypto.CloudSettings;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumForceSyncDataReceiverTest {
    /** Reason 2 (data consumption) lifts the consumption stop for today; a repeat within 2 s is dropped. */
    @Test
    public void forcedSyncForConsumptionRecordsTheAbortAndIgnoresARepeat() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.cloros.cloud.forceSync").putExtra("force_reason_type", 2));
        // Runs the pending work so the receiver's stored values are visible to the assertions.
        AppHost.idle();
        assertTrue(CloudSettings.getAbortSyncConsume(app, "album") > 0);
        assertEquals(19, GalleryProviderUtils.getSyncResultCode(app));

        // Sent at once after the first, inside the 2 s window named above.
        app.sendBroadcast(new Intent("com.cloros.cloud.forceSync").putExtra("force_reason_type", 3));
        AppHost.idle();
        assertEquals(19, GalleryProviderUtils.getSyncResultCode(app));
    }
}
