package com.coloros.cloud.share.album.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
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

    /** A shared image the agent posted comes back from the cloud album on a phone that has lost its shared data. */
    @Test
    public void postedImageComesBackOnRecovery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        AppHost.signIn(app);
        BinderCalls.call(() -> CloudDataModel.createSharedAlbum2("Trip", "local-1"));
        SharedImageEntity image = new SharedImageEntity();
        image.setClientGroupId("local-1");
        image.setKey("photo-key");
        image.setOriginalData("/sdcard/DCIM/Camera/IMG_1.jpg");
        image.setMd5("0cc175b9c0f1b6a831c399e269772661");
        image.setFileId("file-1");
        image.setMediaType(1);
        image.setTimestamp(1000L);
        ShareGallerySyncManager.getInstance().insertSharedImage2Db(Collections.singletonList(image), "");
        ShareAlbumAgent agent = (ShareAlbumAgent) AppComponentImpl.getInstance().getAgentManager().getAgent2("album_share");
        sync(agent, 1);
        sync(agent, 0);
        String shareId = ShareGalleryDbManager.getInstance().queryAllImages().get(0).getShareId();
        assertNotNull(shareId);

        // a phone that has none of the shared data yet: no albums, images or anchors
        agent.clearSyncInfo();
        PrefUtils.setAllSharedAlbumInfoTime(app, -1L);
        assertNull(ShareGalleryDbManager.getInstance().queryAllImages());
        sync(agent, 1);
        List<SharedImageEntity> images = ShareGalleryDbManager.getInstance().queryAllImages();
        assertEquals(1, images.size());
        assertEquals(shareId, images.get(0).getShareId());
        assertEquals("file-1", images.get(0).getFileId());
        assertEquals(1000L, images.get(0).getShareTime());
    }

    /** Runs the module's sync as the sync engine does (1: recovery; 0: backup, once the first recovery is done). */
    private static void sync(ShareAlbumAgent agent, int type) throws Exception {
        Bundle request = new Bundle();
        request.putInt("SYNC_TYPE", type);
        request.putInt("REQUEST_SOURCE", 65536);
        BinderCalls.call(() -> {
            agent.onPerformSync(request, new SyncResult(), new ConcurrentLinkedQueue<>());
            return null;
        });
    }
}
