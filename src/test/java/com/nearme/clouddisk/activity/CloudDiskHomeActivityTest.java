package com.nearme.clouddisk.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.CloudSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud disk's home screen, opened from the home screen's cloud-disk entry by a signed-in user who agreed to the
 * licence: it lists the folder the server holds.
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
        // the home screen's cloud-disk entry, as the user taps it
        CloudSettingsActivity settings = Robolectric.buildActivity(CloudSettingsActivity.class, new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup().get();
        shadowOf(app).clearNextStartedActivities();
        settings.findPreferenceByKey("key_jump_cloud_disk").performClick();
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(CloudDiskHomeActivity.class.getName(), started[0].getComponent().getClassName());
        CloudDiskHomeActivity home = Robolectric.buildActivity(CloudDiskHomeActivity.class, started[0]).setup().get();
        View root = home.getWindow().getDecorView();
        AppHost.waitFor(() -> ScreenTexts.texts(root).contains("Holiday"));
        assertTrue(ScreenTexts.texts(root).toString(), ScreenTexts.texts(root).contains("Holiday"));
    }
}
