package com.coloros.cloud.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.PhoneModules;
import apphost.SettingsHost;
import apphost.StartPhone;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's and the account app's broadcasts to ColorCloudReceiver: a sign-out clears the account's
 * switches, a removed provider package drops its modules' anchors, a reinstalled module app gets its data back,
 * a gallery face-cluster request starts Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCloudReceiverTest {
    private Application app;
    private LocalCloudServer server;
    /** The browser's module service; its handler holds it weakly, so the test keeps it. */
    private PhoneModules.Module bookmarks;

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
    public void reinstalledBrowserGetsItsBookmarksBack() throws Exception {
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        StartPhone.setUp(app);
        bookmarks = PhoneModules.bookmarks(app);
        PrefUtils.setAutoSyncEnabled(app, "bookmark", true, false);
        // the account's bookmark, as the server holds it from a backup
        SettingsHost.backupFromPhone(server, AccountAppStandIn.getSessionToken(), "860000000000002", "PHONE2",
                "bookmark", "{\"title\":\"Weather\"}");

        // Robolectric leaves out the manifest filter's data scheme, so the system's delivery is done by hand
        new ColorCloudReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.coloros.browser")));
        Intent restore;
        while ((restore = shadowOf(app).getNextStartedService()) != null
                && !"com.coloros.intent.action.module.restore".equals(restore.getAction())) {
            // start-up's own services
        }
        assertNotNull("the module's restore is asked of Main", restore);
        restore.setClass(app, Main.class);
        Main main = Robolectric.buildService(Main.class, restore).create().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "syncManager") != null));
        main.onStartCommand(restore, 0, 1);
        assertTrue("the browser gets its bookmark back", AppHost.waitFor(() -> bookmarks.records().size() == 1));
        assertEquals("Weather", bookmarks.records().get(0).get("title").getAsString());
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
