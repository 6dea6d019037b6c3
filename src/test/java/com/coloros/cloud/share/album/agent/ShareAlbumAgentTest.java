package com.coloros.cloud.share.album.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.SyncDevice;
import apphost.SyncHosts;
import app.upload.callback.UploadToken;
import app.upload.response.ResponseInfo;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.api.InviteGroupMemberApi;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.calendar.SharedClandarService;
import com.coloros.cloud.share.download.ShareDownloadManager;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.SyncFileService;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.photoview.SinglePhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class ShareAlbumAgentTest {
    private LocalCloudServer server;
    private String poster;
    private final List<SyncFileService> workers = new ArrayList<>();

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
        long groupId = BinderCalls.call(() -> CloudDataModel.createSharedAlbum("Trip", "local-1").mGroupId);
        assertTrue(groupId > 0);

        // as the sync engine runs the module's recovery (its request queue waits on the sync policy config)
        ShareAlbumAgent agent = (ShareAlbumAgent) AppComponentImpl.getInstance().getAgentManager().getAgent("album_share");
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
        BinderCalls.call(() -> CloudDataModel.createSharedAlbum("Trip", "local-1"));
        SharedImageEntity image = new SharedImageEntity();
        image.setClientGroupId("local-1");
        image.setKey("photo-key");
        image.setOriginalData("/sdcard/DCIM/Camera/IMG_1.jpg");
        image.setMd5("0cc175b9c0f1b6a831c399e269772661");
        image.setFileId("file-1");
        image.setMediaType(1);
        image.setTimestamp(1000L);
        ShareGallerySyncManager.getInstance().insertSharedImage2Db(Collections.singletonList(image), "");
        ShareAlbumAgent agent = (ShareAlbumAgent) AppComponentImpl.getInstance().getAgentManager().getAgent("album_share");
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

    /**
     * A photo another member posted to the album (its file uploaded from that member's phone) reaches this phone with
     * the album's recovery: its thumbnail comes down from the poster's bucket through the file transfer worker.
     */
    @Test
    public void aMembersPostedPhotoDownloadsOnRecovery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] bytes = memberPostsPhoto(app, "a member's photo".getBytes(StandardCharsets.UTF_8));
        SharedImageEntity[] image = new SharedImageEntity[1];
        runWorker(app, () -> (image[0] = thumbnailed()) != null);
        assertEquals(poster, image[0].getShareUserId());
        assertArrayEquals(bytes, Files.readAllBytes(new File(image[0].getThumbLocalPath()).toPath()));
    }

    /** The photo viewer's Save brings a member's posted photo down whole, from the poster's bucket. */
    @Test
    public void aMembersPhotoSavesFromTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        savesFromTheViewer(app, memberPostsPhoto(app, "a member's photo".getBytes(StandardCharsets.UTF_8)));
    }

    /** A posted photo over 4 MiB (uploaded in blocks) comes down from the viewer's Save in 4 MiB ranges, whole. */
    @Test
    public void aMembersPhotoOver4MiBSavesFromTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] bytes = new byte[5 * 1024 * 1024 + 7];
        new java.util.Random(5).nextBytes(bytes);
        savesFromTheViewer(app, memberPostsPhoto(app, bytes));
    }

    /** Once the viewer's Save has ended, the phone moving to mobile data neither stops a download nor asks again. */
    @Test
    public void aMembersPhotoSavedIsNotAskedAgainOnMobileData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SinglePhotoActivity screen = savesFromTheViewer(app, memberPostsPhoto(app, "a photo saved on Wi-Fi".getBytes(StandardCharsets.UTF_8)));
        assertTrue(AppHost.waitFor(() -> !ShareDownloadManager.INSTANCE.isDownloading()));
        // as the app's device status dispatcher tells it of the move to mobile data
        screen.onNetworkChanged(1);
        AppHost.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the album's posted photo in the viewer and waits until its Save has written the photo's bytes. */
    private SinglePhotoActivity savesFromTheViewer(Application app, byte[] bytes) throws Exception {
        // opened from the album's grid, once the photo's thumbnail is on the phone
        runWorker(app, () -> thumbnailed() != null);
        ArrayList<SharedImageEntity> items = new ArrayList<>(Collections.singletonList(thumbnailed()));
        Intent open = new Intent(app, SinglePhotoActivity.class).putParcelableArrayListExtra("extra_share_items", items)
                .putExtra("args_album_entity", ShareGalleryDbManager.getInstance().queryAllAlbums().get(0));
        SinglePhotoActivity screen = Robolectric.buildActivity(SinglePhotoActivity.class, open).setup().get();
        AppHost.idle();
        screen.findViewById(R.id.button_save).performClick();
        runWorker(app, () -> {
            File[] saved = new File(ShareDownloadManager.SHARE_DIR).listFiles();
            for (File file : saved == null ? new File[0] : saved) {
                try {
                    if (Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) {
                        return true;
                    }
                } catch (java.io.IOException e) {
                    // not written yet
                }
            }
            return false;
        });
        return screen;
    }

    /**
     * Another member (poster) uploads a photo of these bytes from their phone and posts it to the album this phone's
     * account owns; this phone then runs the album's recovery. Returns the photo's bytes.
     */
    private byte[] memberPostsPhoto(Application app, byte[] bytes) throws Exception {
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        // the poster's phone uploads the photo (the transfer worker runs while the gallery has photo sync on)
        String posterToken = AppHost.signIn(app);
        ContentValues on = new ContentValues();
        on.put("_status", 1);
        app.getContentResolver().update(Uri.parse("content://ocloudgallery/external/global_status"), on,
                "_type=?", new String[] {"key_auto_sync_album"});
        assertTrue(AppHost.waitFor(com.coloros.cloud.RuntimeEnvironment::isGallerySyncOpen));
        server.addToken(posterToken);
        poster = BinderCalls.call(() -> new SharedClandarService().getLocalSsoid());
        File photo = new File(app.getExternalFilesDir(null), "IMG_2.jpg");
        Files.write(photo.toPath(), bytes);
        ResponseInfo[] uploaded = new ResponseInfo[1];
        CloudSyncManager.getInstance().uploadFiles(70, Collections.singletonList(new UploadToken(
                CloudUtils.md5OfFile(photo), photo.getAbsolutePath(), null, null)), AccountUtils.getToken(app),
                (k, info) -> uploaded[0] = info, null, "record");
        runWorker(app, () -> uploaded[0] != null);
        assertTrue("uploaded: " + uploaded[0], uploaded[0].isOk());
        // this phone's account owns the album and invites the poster, who joins and posts the photo
        AppHost.signIn(app);
        assertTrue(AppHost.waitFor(com.coloros.cloud.RuntimeEnvironment::isGallerySyncOpen));
        long groupId = BinderCalls.call(() -> {
            long id = CloudDataModel.createSharedAlbum("Trip", "local-1").mGroupId;
            InviteGroupMemberApi.inviteGroupMember(id, poster);
            return id;
        });
        JSONObject join = new JSONObject().put("token", posterToken).put("groupId", groupId);
        post("/album-share-group/v1/confirmInvitePush", join);
        JSONObject data = new JSONObject().put("fileId", uploaded[0].body.optString("fileId")).put("md5",
                CloudUtils.md5OfFile(photo)).put("size", bytes.length).put("mediaType", 1).put("groupId", groupId)
                .put("fullPath", "/sdcard/DCIM/Camera/IMG_2.jpg");
        post("/album_share/share/v1/backup", new JSONObject(join.toString()).put("items", new org.json.JSONArray()
                .put(new JSONObject().put("itemId", "poster-1").put("data", data.put("clientGroupId", "local-1")))));

        sync((ShareAlbumAgent) AppComponentImpl.getInstance().getAgentManager().getAgent("album_share"), 1);
        return bytes;
    }

    /** The shared-image row once its thumbnail has come down, else null. */
    private static SharedImageEntity thumbnailed() {
        List<SharedImageEntity> rows = ShareGalleryDbManager.getInstance().queryAllImages();
        return rows == null || rows.isEmpty() || rows.get(0).getThumbLocalPath() == null ? null : rows.get(0);
    }

    /** Posts a plain JSON call to the local server, as the other member's phone does. */
    private void post(String path, JSONObject body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, call.getResponseCode());
    }

    /** Starts the file transfer worker each time its provider asks for it, until the condition holds. */
    private void runWorker(Application app, java.util.function.BooleanSupplier done) throws Exception {
        assertTrue(AppHost.runWorker(app, workers, done));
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
