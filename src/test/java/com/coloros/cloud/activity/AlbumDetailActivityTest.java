package com.coloros.cloud.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.BinderCalls;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.api.CloudDataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened for an album by its client id, the album screen is titled with the album's name as the cloud has it. */
    @Test
    public void opensTheAlbumOfTheClientId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        long groupId = BinderCalls.call(() -> {
            long id = CloudDataModel.createSharedAlbum2("Trip", "local-1").mGroupId;
            CloudDataModel.updateAllSharedAlbum2();
            return id;
        });
        Intent open = new Intent(app, AlbumDetailActivity.class).putExtra("clientGroupId", "local-1").putExtra("groupId", groupId);
        AlbumDetailActivity screen = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        assertTrue(AppHost.waitFor(() -> "Trip".contentEquals(screen.getTitle())));
    }
}
