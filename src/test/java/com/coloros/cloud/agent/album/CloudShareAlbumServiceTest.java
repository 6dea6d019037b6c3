/*
 * Drives the share-album service as the gallery would. With the local server running and the user
 * signed in, two shared albums are created and refreshed inside BinderCalls. The service's binder
 * is then asked for the album list as text and told to open the second album. The opening is
 * checked by the activity intent the service starts and by the title of the detail screen built
 * from that intent.
 */
package com.coloros.cloud.agent.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.AlbumDetailActivity;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.sdk.sharealbum.ICloudAlbumTransfer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudShareAlbumServiceTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        // server is assigned inside the test, so the server started there is the one stopped here.
        server.stop();
    }

    /** The gallery lists the user's shared albums through the binder and opens the later one, titled with its name. */
    @Test
    public void galleryListsTheSharedAlbumsAndOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        // Each album is created and then followed by updateAllSharedAlbum. The lambda returns only
        // the second album's group id, which the open map and the started intent are later checked
        // against.
        long groupId = BinderCalls.call(() -> {
            CloudDataModel.createSharedAlbum("Trip", "local-1");
            CloudDataModel.updateAllSharedAlbum();
            long id = CloudDataModel.createSharedAlbum("Party", "local-2").mGroupId;
            CloudDataModel.updateAllSharedAlbum();
            return id;
        });
        CloudShareAlbumService service = Robolectric.buildService(CloudShareAlbumService.class).create().get();
        // onBind is given an empty intent, and its binder is wrapped in ICloudAlbumTransfer so the
        // test calls the methods a bound client would.
        ICloudAlbumTransfer transfer = ICloudAlbumTransfer.Stub.asInterface(service.onBind(new Intent()));

        // The check matches exact JSON key-value fragments rather than a parsed object, so a space
        // after a colon in the output would fail it; the failure message is the whole string.
        String albums = BinderCalls.call(() -> transfer.getNewShareAlbum(null, 5));
        assertTrue(albums, albums.contains("\"groupTitle\":\"Trip\"") && albums.contains("\"groupClientId\":\"local-1\"")
                && albums.contains("\"ownerName\":\"My shared album\"") && albums.contains("\"groupClientId\":\"local-2\""));

        // The map carries both the client id and the server group id of the second album; the
        // started intent must carry that same group id as a long extra.
        Map<String, Object> open = new HashMap<>();
        open.put("clientGroupId", "local-2");
        open.put("groupId", groupId);
        BinderCalls.call(() -> {
            transfer.jump2ShareMain(open);
            return null;
        });
        // jump2ShareMain returns nothing, so where it went is read from the next activity the
        // service started, as recorded by Robolectric's shadow.
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(groupId, started.getLongExtra("groupId", 0));
        AlbumDetailActivity screen = Robolectric.buildActivity(AlbumDetailActivity.class, started).setup().get();
        // The title is awaited because it may be set after setup. contentEquals is used because
        // getTitle returns a CharSequence.
        assertTrue(AppHost.waitFor(() -> "Party".contentEquals(screen.getTitle())));
    }
}
