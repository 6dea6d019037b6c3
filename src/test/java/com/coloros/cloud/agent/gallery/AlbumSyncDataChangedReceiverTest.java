/*
 * Checks that an ALBUM_DATA_CHANGED broadcast for the recycle bin makes the app send DATA_CHANGED
 * for the album module, except while the stored sync result code is 19. Sent broadcasts are read
 * back from Robolectric's record of the application's broadcast intents.
 */
package com.coloros.cloud.agent.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumSyncDataChangedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True once any recorded broadcast has action DATA_CHANGED and the DATA extra album. The
     * record keeps every broadcast of the test, so a match from an earlier send also counts.
     */
    private boolean metaDataSyncRequested() {
        // a copy: the app's threads may still be sending
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if ("com.coloros.cloud.action.DATA_CHANGED".equals(sent.getAction()) && "album".equals(sent.getStringExtra("DATA"))) {
                return true;
            }
        }
        return false;
    }

    /** A change in the gallery's recycle bin asks for the album metadata sync; not while the space is full (19). */
    @Test
    public void recycleChangeRequestsAlbumSyncUnlessTheLastSyncFoundTheSpaceFull() throws Exception {
        Intent changed = new Intent("com.coloros.cloud.action.ALBUM_DATA_CHANGED").setPackage(app.getPackageName())
                .putExtra("DATA", "RECYCLE");
        GalleryProviderUtils.setSyncResultCode(app, 19);
        app.sendBroadcast(changed);
        AppHost.idle();
        // A negative case has no condition to wait for. So the test idles, sleeps 300 ms to give
        // background threads time, and idles again before checking that nothing was sent.
        Thread.sleep(300);
        AppHost.idle();
        assertFalse(metaDataSyncRequested());

        GalleryProviderUtils.setSyncResultCode(app, 0);
        app.sendBroadcast(changed);
        // The record still holds the first send, which had no match, so any match now comes from
        // this send with code 0.
        assertTrue(AppHost.waitFor(this::metaDataSyncRequested));
    }
}
