package com.coloros.cloud.share.album.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import apphost.AppHost;
import apphost.BinderCalls;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class ShareAlbumAgentTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A shared-album sync brings the account's albums on the cloud into the local shared-album table. */
    @Test
    public void syncBringsTheCloudAlbumsIntoTheLocalTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        // a device with 2 GB free, whose user allows what the app asks for
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        long groupId = BinderCalls.call(() -> CloudDataModel.createSharedAlbum2("Trip", "local-1").mGroupId);
        assertTrue(groupId > 0);

        // as the sync engine runs the module's recovery (its request queue waits on the sync policy config)
        ShareAlbumAgent agent = (ShareAlbumAgent) AppComponentImpl.getInstance().getAgentManager().getAgent2("album_share");
        Bundle recovery = new Bundle();
        recovery.putInt("SYNC_TYPE", 1);
        recovery.putInt("REQUEST_SOURCE", 65536);
        BinderCalls.call(() -> {
            agent.onPerformSync(recovery, new SyncResult(), new ConcurrentLinkedQueue<>());
            return null;
        });
        List<SharedAlbumEntity> albums = ShareGalleryDbManager.getInstance().queryAllAlbums();
        assertEquals("Trip", albums.get(0).getGroupName());
        assertEquals(groupId, albums.get(0).getGroupId());
        assertTrue(albums.get(0).isOwner());
    }
}
