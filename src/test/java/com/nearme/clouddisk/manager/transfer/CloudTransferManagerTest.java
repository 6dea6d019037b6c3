package com.nearme.clouddisk.manager.transfer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apphost.AppHost;
import apphost.DiskHost;
import apphost.ScreenTexts;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.google.gson.JsonObject;
import com.nearme.clouddisk.activity.CloudDiskHomeActivity;
import com.nearme.clouddisk.activity.UpDownFileManageActivity;
import com.nearme.clouddisk.contract.callback.INetCallBack;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.fragment.UpManageFragment;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.oppo.ocloud.clouddisk.SyncFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud disk's transfers through the app's own engine: a local file goes up in chunks into a folder and is
 * found on the server; it comes down again byte for byte; a file the server already holds is saved into another
 * folder without being sent again; a big file goes up as the parts of one upload session; a folder comes down with
 * the folders and files below it; an upload paused from its row of the transfer list stops, its transfer record
 * says it was paused, and resumed from the row it goes up to the end; the list header's pause-all stops it too;
 * on the Downloads tab the header's pause-all stops a download, keeping what came down, and its resume-all brings
 * the file down whole.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferManagerTest {
    private static final Uri ALL = Uri.parse("content://com.oppo.ocloud.clouddisk.SyncProvider/clouddisk_all_syncs");
    private Application app;
    private LocalCloudServer server;
    private String token;
    private ServiceController<SyncFileService> service;
    private int starts;
    /** The folder the files go to, listed on the home screen. */
    private String folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
        folder = DiskPart.addFolder(server, token, "-1", "Docs");
        Activity home = Robolectric.buildActivity(CloudDiskHomeActivity.class,
                new Intent(app, CloudDiskHomeActivity.class)).setup().get();
        // the home screen's own load of the root ends first: a list fetched while it writes is thrown away
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(home, "Docs")));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void uploadsInChunksAndDownloadsBack() throws Exception {
        byte[] bytes = new byte[5 * 1024 * 1024 + 1234];
        new Random(7).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), "report.bin");
        Files.write(file.toPath(), bytes);

        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), folder);
        assertTrue("the transfer service is started", AppHost.waitFor(this::runService));
        JsonObject[] found = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (found[0] = DiskPart.items(server, token, folder).get("report.bin")) != null));
        assertArrayEquals(bytes, DiskPart.content(server, token, found[0].get("fileMD5").getAsString()));

        // down again, as the folder's list (browsed from the root, read from the server) queues it
        CloudDiskNetDataHelper.requestDiskList("-1");
        List<CloudFileEntity> listed = CloudDiskNetDataHelper.requestDiskList(folder).getDataList();
        assertEquals("report.bin", listed.get(0).getTitle());
        CloudTransferManager.getInstance().downloadFileList(listed, CloudDiskPathHelper.searchDirRelativePath(folder),
                new INetCallBack() {
                    @Override
                    public void onSuccess(int count) {
                        CloudTransferManager.getInstance().beginDownload();
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
        File down = new File(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH, "Docs/report.bin");
        assertTrue(down.toString(), AppHost.waitFor(() -> runService() && down.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }

    @Test
    public void uploadsABigFileAsThePartsOfOneSession() throws Exception {
        // 16 MB and up, to a storage that takes multipart uploads: initupload, a part per block, uploadcomplete
        byte[] bytes = new byte[16 * 1024 * 1024 + 4321];
        new Random(11).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), "video.bin");
        Files.write(file.toPath(), bytes);

        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), folder);
        JsonObject[] found = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (found[0] = DiskPart.items(server, token, folder).get("video.bin")) != null));
        assertArrayEquals(bytes, DiskPart.content(server, token, found[0].get("fileMD5").getAsString()));
    }

    @Test
    public void downloadsAFolderWithItsSubfolders() throws Exception {
        String sub = DiskPart.addFolder(server, token, folder, "Minutes");
        byte[] bytes = "the minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        DiskPart.addFile(server, token, sub, "monday.txt", bytes);

        List<CloudFileEntity> root = CloudDiskNetDataHelper.requestDiskList("-1").getDataList();
        assertEquals("Docs", root.get(0).getTitle());
        CloudTransferManager.getInstance().downloadFileList(root, "", new INetCallBack() {
            @Override
            public void onSuccess(int count) {
                CloudTransferManager.getInstance().beginDownload();
            }

            @Override
            public void onFailed(String message) {
            }
        });
        File down = new File(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH, "Docs/Minutes/monday.txt");
        assertTrue(down.toString(), AppHost.waitFor(() -> runService() && down.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }

    @Test
    public void anUploadPausedFromItsRowStopsAndResumedFinishes() throws Exception {
        byte[] bytes = new byte[17 * 1024 * 1024];
        UpDownFileManageActivity list = uploadWithListOpen(bytes);

        // the row's pause: the engine stops the file, and its record says paused
        tap(list, 1, R.id.management_but);
        assertTrue(AppHost.waitFor(() -> runService() && status(1) == 193));
        try (Cursor row = app.getContentResolver().query(ALL, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("control")));
        }
        assertTrue(DiskPart.items(server, token, folder).isEmpty());

        // its resume, a tap more than the list's 500 ms guard later: the file goes up to the end
        Thread.sleep(600);
        tap(list, 1, R.id.management_but);
        JsonObject[] found = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (found[0] = DiskPart.items(server, token, folder).get("big.bin")) != null));
        assertArrayEquals(bytes, DiskPart.content(server, token, found[0].get("fileMD5").getAsString()));
    }

    @Test
    public void pauseAllFromTheListHeaderStopsTheUpload() throws Exception {
        UpDownFileManageActivity list = uploadWithListOpen(new byte[17 * 1024 * 1024]);
        tap(list, 0, R.id.all_management_rl);
        assertTrue(AppHost.waitFor(() -> runService() && status(1) == 193));
        assertTrue(DiskPart.items(server, token, folder).isEmpty());
    }

    @Test
    public void pauseAllAndResumeAllFromTheDownloadsHeader() throws Exception {
        byte[] bytes = new byte[17 * 1024 * 1024];
        new Random(13).nextBytes(bytes);
        DiskPart.addFile(server, token, folder, "film.bin", bytes);
        CloudDiskNetDataHelper.requestDiskList("-1");
        CloudTransferManager.getInstance().downloadFileList(CloudDiskNetDataHelper.requestDiskList(folder).getDataList(),
                CloudDiskPathHelper.searchDirRelativePath(folder), new INetCallBack() {
                    @Override
                    public void onSuccess(int count) {
                        CloudTransferManager.getInstance().beginDownload();
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
        UpDownFileManageActivity list = Robolectric.buildActivity(UpDownFileManageActivity.class,
                new Intent(app, UpDownFileManageActivity.class)).setup().get();
        View downloads = ((ViewGroup) ((ViewGroup) list.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1);
        assertEquals(Collections.singletonList("Downloads"), ScreenTexts.texts(downloads));
        downloads.performClick();
        assertTrue(AppHost.waitFor(() -> runService() && status(21) == 192
                && ScreenTexts.texts(list).contains("Pause all") && partial().length() > 0));

        // the header's "Pause all": the download stops short of its end, its partial (in the sync cache, where
        // its transfer record says) kept as it was
        tap(list, 0, R.id.all_management_rl);
        assertTrue(AppHost.waitFor(() -> runService() && status(21) == 193
                && ScreenTexts.texts(list).contains("Resume all")));
        long kept = partial().length();

        // its "Resume all", a tap more than the list's 500 ms guard later, in which the partial grew no more:
        // the file comes down whole
        Thread.sleep(600);
        assertEquals(kept, partial().length());
        assertTrue(kept > 0 && kept < bytes.length);
        tap(list, 0, R.id.all_management_rl);
        File down = new File(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH, "Docs/film.bin");
        assertTrue(AppHost.waitFor(() -> runService() && down.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }

    /** Queues big.bin (random bytes) for upload with the transfer list open; returns the list once it goes up. */
    private UpDownFileManageActivity uploadWithListOpen(byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "big.bin");
        new Random(3).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), folder);
        UpDownFileManageActivity list = Robolectric.buildActivity(UpDownFileManageActivity.class,
                new Intent(app, UpDownFileManageActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> runService() && status(1) == 192));
        return list;
    }

    /** Taps the button of the shown tab's row (0 is the header), as a user does, and lets its click run. */
    private void tap(UpDownFileManageActivity list, int position, int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Fragment shown = list.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::getUserVisibleHint).findFirst().get();
        RecyclerView rows = shown.getView().findViewById(shown instanceof UpManageFragment
                ? R.id.recyclerview_cd : R.id.loadRecycleView);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aFileTheServerHoldsIsSavedWithoutSendingItAgain() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "same.bin");
        byte[] bytes = new byte[5 * 1024 * 1024];
        new Random(5).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), folder);
        JsonObject[] first = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (first[0] = DiskPart.items(server, token, folder).get("same.bin")) != null));

        String copies = DiskPart.addFolder(server, token, "-1", "Copies");
        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), copies);
        JsonObject[] second = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (second[0] = DiskPart.items(server, token, copies).get("same.bin")) != null));
        assertEquals(first[0].get("fileId"), second[0].get("fileId"));
    }

    /** The status of the transfer record of this sync type (1 an upload, 21 a download). */
    private int status(int syncType) {
        try (Cursor row = app.getContentResolver().query(ALL, null, "sync_type=" + syncType, null, null)) {
            return row != null && row.moveToFirst() ? row.getInt(row.getColumnIndexOrThrow("status")) : -1;
        }
    }

    /** The download's partial file: the cache path its transfer record names. */
    private File partial() {
        try (Cursor row = app.getContentResolver().query(ALL, null, "sync_type=21", null, null)) {
            String path = row != null && row.moveToFirst()
                    ? row.getString(row.getColumnIndexOrThrow("cache_path")) : null;
            return new File(path == null ? "" : path);
        }
    }

    /** Hands the transfer service the starts the app asked for, as the system does; true once it runs. */
    private boolean runService() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && SyncFileService.class.getName().equals(started.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(SyncFileService.class, started).create();
                }
                service.withIntent(started).startCommand(0, ++starts);
            }
        }
        return service != null;
    }
}
