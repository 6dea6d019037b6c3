/*
 * Binds GallerySyncAgent with an explicit component intent and calls its ISyncOcloud methods as
 * the gallery app would. After sign-in the login state reads true. Turning on big-file upload is
 * stored in PrefUtils, read back through the binder, and followed by an ALBUM_DATA_CHANGED
 * broadcast.
 */
package com.coloros.cloud.agent.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import apphost.AppHost;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GallerySyncAgentTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The gallery app binds the album agent and asks for the login state and the big-file setting. */
    @Test
    public void galleryAppReadsLoginStateAndSetsBigFileUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        Intent bind = new Intent().setComponent(new ComponentName(app, GallerySyncAgent.class));
        ISyncOcloud agent = ISyncOcloud.Stub.asInterface(
                Robolectric.buildService(GallerySyncAgent.class, bind).create().get().onBind(bind));
        // The agent is built before sign-in, so getLoginState must reflect a sign-in that happened
        // after binding.
        AppHost.signIn(app);
        assertTrue(agent.getLoginState());

        agent.setUploadAllowBigFile(true);
        assertTrue(PrefUtils.isGalleryBackupFile(app));
        assertTrue(agent.getUploadAllowBigFile());
        // Only the most recent recorded broadcast is checked, so the data-changed intent must be
        // the last one sent by the time the setter returns.
        assertEquals("com.coloros.cloud.action.ALBUM_DATA_CHANGED",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
