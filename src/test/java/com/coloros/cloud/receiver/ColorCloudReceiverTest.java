package com.coloros.cloud.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import accountapp.AccountAppStandIn;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's and the account app's broadcasts to ColorCloudReceiver: a sign-out clears the account's
 * switches, a removed provider package drops its modules' anchors, a gallery face-cluster request starts Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCloudReceiverTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signOutClearsTheSwitches() throws Exception {
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);
        AccountAppStandIn.signOut(app, true);
        assertTrue("the switches are cleared", AppHost.waitFor(() -> !PrefUtils.isAgentAutoSyncEnabled(app, "contact")));
    }

    @Test
    public void removedContactsProviderDropsTheContactAnchors() throws Exception {
        AnchorDbHelper anchors = AppComponentImpl.getInstance().getAnchorManager();
        anchors.setLast("contact", 1, 1234L);
        anchors.setLast("note", 1, 1234L);
        // Robolectric leaves out the manifest filter's data scheme, so the system's delivery is done by hand
        new ColorCloudReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.android.providers.contacts")));
        assertTrue("the contact anchor is gone", AppHost.waitFor(() -> anchors.getLast("contact", 1) == null));
        assertNotNull("other modules keep theirs", anchors.getLast("note", 1));
    }

    @Test
    public void faceClusterRequestStartsMain() {
        app.sendBroadcast(new Intent("oppo.intent.action.gallery3d.FACE_CLUSTER_REQUEST_TRIGGER")
                .setPackage(app.getPackageName()));
        AppHost.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !"oppo.intent.action.gallery3d.REQUEST_GROUP_TRIGGER".equals(started.getAction())) {
            // start-up's own services
        }
        assertNotNull(started);
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }
}
