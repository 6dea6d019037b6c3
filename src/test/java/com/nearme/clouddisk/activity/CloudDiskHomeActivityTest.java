package com.nearme.clouddisk.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The cloud disk's home screen, opened with its intent by a signed-in user who agreed to the licence: it lists the
 * folder the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskHomeActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheFolderTheServerHolds() throws Exception {
        DiskPart.addFolder(server, token, "-1", "Holiday");
        CloudDiskHomeActivity home = Robolectric.buildActivity(CloudDiskHomeActivity.class,
                new Intent(app, CloudDiskHomeActivity.class)).setup().get();
        View root = home.getWindow().getDecorView();
        AppHost.waitFor(() -> ScreenTexts.texts(root).contains("Holiday"));
        assertTrue(ScreenTexts.texts(root).toString(), ScreenTexts.texts(root).contains("Holiday"));
    }
}
