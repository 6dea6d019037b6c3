package com.coloros.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.SyncDevice;
import apphost.SyncHosts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.album.CloudShareAlbumService;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.sdk.sharealbum.ICloudAlbumTransfer;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.util.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
            long id = CloudDataModel.createSharedAlbum("Trip", "local-1").mGroupId;
            CloudDataModel.updateAllSharedAlbum();
            return id;
        });
        Intent open = new Intent(app, AlbumDetailActivity.class).putExtra("clientGroupId", "local-1").putExtra("groupId", groupId);
        AlbumDetailActivity screen = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        assertTrue(AppHost.waitFor(() -> "Trip".contentEquals(screen.getTitle())));
    }

    /**
     * Two albums made on the create screen are two named albums on the cloud and in the table: the album sync that the
     * screen starts sends again, with the same client group id, a creation it finds unfinished while the screen's runs.
     */
    @Test
    public void createScreenMakesEachAlbumOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        String token = AppHost.signIn(app);
        AtomicInteger syncs = new AtomicInteger();
        AppComponentImpl.getInstance().getSyncManager().registerListener(new SyncCallback() {
            public void onSyncEvent(int code, Bundle bundle) {
            }

            public void onSyncRequest(SyncRequest request) {
            }

            public void onSyncResult(SyncRequest request, SyncResult result) {
                syncs.incrementAndGet();
            }
        });
        CloudShareAlbumService service = Robolectric.buildService(CloudShareAlbumService.class).create().get();
        ICloudAlbumTransfer transfer = ICloudAlbumTransfer.Stub.asInterface(service.onBind(new Intent()));
        for (String title : new String[]{"Trip", "Party"}) {
            int synced = syncs.get() + 1;
            BinderCalls.call(() -> {
                transfer.createNewShareAlbum(Collections.singletonMap("title", title));
                return null;
            });
            Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(service).getNextStartedActivity()).setup();
            // an album sync has ended since, and the album has its group id from the cloud
            assertTrue(AppHost.waitFor(() -> syncs.get() >= synced && ShareGalleryDbManager.getInstance().queryAlbums(
                    null, "group_name = ? AND group_id > 0", new String[]{title}, null, null, null, null) != null));
        }
        // the cloud's albums of the account, and the table after the tab's refresh from the cloud
        assertEquals(Arrays.asList("Party", "Trip"), cloudAlbums(token));
        BinderCalls.call(() -> {
            CloudDataModel.updateAllSharedAlbum();
            return null;
        });
        List<String> names = new ArrayList<>();
        for (SharedAlbumEntity album : ShareGalleryDbManager.getInstance().queryAlbums(null, null, null, null, null, "group_name", null)) {
            names.add(album.getGroupName());
        }
        assertEquals(Arrays.asList("Party", "Trip"), names);
    }

    /**
     * Two albums that a new account makes on the create screen while the cloud can't be reached reach the cloud, named,
     * once it answers and the shared-album tab opens: the tab's refresh from a cloud that holds no album of the account
     * keeps the rows still waiting for their group id, and the retry sends them.
     */
    @Test
    public void albumsMadeWhileTheCloudIsUnreachableReachItOnceTheTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        String token = AppHost.signIn(app);
        // the cloud can't be reached
        server.stop();
        CloudShareAlbumService service = Robolectric.buildService(CloudShareAlbumService.class).create().get();
        ICloudAlbumTransfer transfer = ICloudAlbumTransfer.Stub.asInterface(service.onBind(new Intent()));
        for (String title : new String[]{"Trip", "Party"}) {
            BinderCalls.call(() -> {
                transfer.createNewShareAlbum(Collections.singletonMap("title", title));
                return null;
            });
            Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        }
        // the screens' creations have failed (the app's background work is done) before the cloud answers again
        ThreadPoolExecutor background = ReflectionHelpers.getStaticField(ThreadUtils.class, "workerExecutor");
        // (under load the failing offline syncs can keep it busy past one wait)
        BooleanSupplier idle = () -> background.getActiveCount() == 0 && background.getQueue().isEmpty();
        assertTrue(AppHost.waitFor(idle) || AppHost.waitFor(idle));
        // the cloud answers again, holding no album of the account, and the user opens the shared-album tab
        server = LocalCloudServer.start(5120L);
        SyncHosts.useServer(server);
        ActivityController<AlbumShareTabActivity> tab =
                Robolectric.buildActivity(AlbumShareTabActivity.class, new Intent(app, AlbumShareTabActivity.class)).setup();
        // the tab's refresh on resume can land before the test host has laid out its album list, and then retries
        // nothing: once the list is there, the user comes back to the tab
        assertTrue(AppHost.waitFor(() -> tab.get().listFragment.getView() != null));
        tab.pause().resume();
        assertTrue(AppHost.waitFor(() -> {
            List<SharedAlbumEntity> sent = ShareGalleryDbManager.getInstance().queryAlbums(null, "group_id > 0", null, null, null, null, null);
            return sent != null && sent.size() == 2;
        }));
        assertEquals(Arrays.asList("Party", "Trip"), cloudAlbums(token));
    }

    /** The names of the account's albums on the cloud, in order. */
    private List<String> cloudAlbums(String token) throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL(server.getBaseUrl() + "/album-share-group/v1/findUserGroups").openConnection();
        list.setDoOutput(true);
        list.getOutputStream().write(new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8));
        JSONArray groups = new JSONObject(new String(list.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("shareGroups");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            names.add(groups.getJSONObject(i).optString("groupName"));
        }
        Collections.sort(names);
        return names;
    }
}
