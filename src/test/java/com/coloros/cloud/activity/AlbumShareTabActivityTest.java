package com.coloros.cloud.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.ScreenTexts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.api.CloudDataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumShareTabActivityTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shared-album screen lists the user's albums from the cloud. */
    @Test
    public void listsTheSharedAlbumsOfTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        BinderCalls.call(() -> {
            CloudDataModel.createSharedAlbum("Trip", "local-1");
            CloudDataModel.updateAllSharedAlbum();
            return null;
        });
        AlbumShareTabActivity screen = Robolectric.buildActivity(AlbumShareTabActivity.class,
                new Intent(app, AlbumShareTabActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, "Trip")));
        assertTrue(ScreenTexts.shows(screen, "Me"));
    }
}
