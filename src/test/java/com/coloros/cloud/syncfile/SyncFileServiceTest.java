/*
 * Signs in against a local cloud server that the sync hosts point at. It queues one upload and
 * then one download through CloudSyncManager, and starts SyncFileService through AppHost.runWorker
 * until each callback fires. The upload's answer supplies the file id for the download, so the two
 * steps must run in this order. The downloaded file must match the bytes that were written.
 */
package com.coloros.cloud.syncfile;

import android.app.Application;

import apphost.AppHost;
import apphost.SyncDevice;
import apphost.SyncHosts;

import app.upload.callback.UploadToken;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import app.upload.response.ResponseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The file transfer worker: CloudSyncManager queues an upload in the syncfile SyncProvider, which starts
 * SyncFileService; the file reaches the local server's sync-file zone, and a download by its key brings the same
 * bytes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFileServiceTest {
    private Application app;
    private LocalCloudServer server;
    /**
     * The service instances started by AppHost.runWorker; the same list is passed on every call.
     */
    private final List<SyncFileService> workers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        // Turns photo sync back off so the next test does not start with it on.
        RuntimeEnvironment.setGallerySyncSwitchState(false, "test");
        server.stop();
    }

    @Test
    public void uploadThenDownloadThroughTheWorker() throws Exception {
        // the worker runs while photo sync is on
        RuntimeEnvironment.setGallerySyncSwitchState(true, "test");
        File file = new File(app.getExternalFilesDir(null), "memo.m4a");
        byte[] bytes = "a voice memo".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        String token = AccountUtils.getToken(app);
        String[] key = new String[1];
        ResponseInfo[] uploaded = new ResponseInfo[1];
        // A single UploadToken made from the file's md5 and absolute path; the callback stores the
        // key and the response, and runWorker waits for the response.
        CloudSyncManager.getInstance().uploadFiles(70, Collections.singletonList(
                new UploadToken(CloudUtils.md5OfFile(file), file.getAbsolutePath(), null, null)), token,
                (k, info) -> {
                    key[0] = k;
                    uploaded[0] = info;
                }, null, "record");
        // The test waits for the callback's response rather than for uploadFiles to return.
        runWorker(() -> uploaded[0] != null);
        assertTrue("uploaded: " + uploaded[0], uploaded[0].isOk());
        // The callback's key is the local path that was uploaded.
        assertEquals(file.getAbsolutePath(), key[0]);

        File back = new File(app.getExternalFilesDir(null), "back.m4a");
        ResponseInfo[] downloaded = new ResponseInfo[1];
        // Maps each server file id to the local path the download writes to.
        Map<String, String> targets = new HashMap<>();
        // the server's id of the stored file, from the upload's answer
        targets.put(uploaded[0].body.optString("fileId"), back.getAbsolutePath());
        // Only the response info from the callback is kept.
        CloudSyncManager.getInstance().downloadFiles(targets, token, (k, response, info) -> downloaded[0] = info,
                null, "record");
        runWorker(() -> downloaded[0] != null);
        assertTrue("downloaded: " + downloaded[0], downloaded[0].isOk());
        // The bytes that came back must equal the bytes written, one for one.
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    /** Starts the worker each time the provider asks for it, until the condition holds. */
    private void runWorker(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Fails the test if AppHost.runWorker reports that the condition never held.
        assertTrue(AppHost.runWorker(app, workers, done));
    }
}
