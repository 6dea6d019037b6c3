package com.coloros.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import cloudserver.LocalCloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumPublishActivityTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened with the gallery's selection, the publish screen shows a caption and one slot per readable photo id. */
    @Test
    public void showsACaptionAndOneSlotPerSelectedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        Intent open = new Intent(app, AlbumPublishActivity.class).putExtra("add_in_album_client_groupId", "local-1")
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("3", "x", "7")));
        AlbumPublishActivity screen = Robolectric.buildActivity(AlbumPublishActivity.class, open).setup().get();
        AppHost.idle();
        assertFalse(screen.isFinishing());
        assertEquals(3, screen.adapter.getItemCount());
    }
}
