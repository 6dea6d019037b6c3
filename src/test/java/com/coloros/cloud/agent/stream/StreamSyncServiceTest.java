package com.coloros.cloud.agent.stream;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.RecorderModule;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.sdk.stream.StreamSyncManager;
import com.coloros.cloud.syncfile.SyncFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stream sync from a module app's side: the recorder calls the SDK's StreamSyncManager, which binds the app's
 * StreamSyncService for its module; a backup sends the module's recording to the local server and reports its
 * file id back to the module, and after the recording is lost a recovery brings the same bytes down.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamSyncServiceTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
        // the transfer worker runs while photo sync is on
        GalleryProviderUtils.setAutoSyncAlbum(app, true);
        RuntimeEnvironment.setGallerySyncSwitchState(true, "test");
        RecorderModule.install(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backupThenRecoveryThroughTheSdk() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "memo.m4a");
        byte[] bytes = "a voice memo".getBytes(StandardCharsets.UTF_8);
        Files.write(memo.toPath(), bytes);
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        StreamSyncManager sdk = StreamSyncManager.getInstance();
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(sdk::isLogin));

        assertTrue(BinderCalls.call(sdk::backup));
        runWorker(() -> !RecorderModule.UPLOADED.isEmpty());
        StreamSyncFileParams uploaded = RecorderModule.UPLOADED.get(0);
        assertEquals("file-1", uploaded.getFileId());
        assertTrue(RecorderModule.PENDING.isEmpty());

        // the recording is lost on the phone; the module asks for it back
        assertTrue(memo.delete());
        RecorderModule.WANTED.add(uploaded);
        assertTrue(BinderCalls.call(sdk::recovery));
        runWorker(() -> !RecorderModule.DOWNLOADED.isEmpty());
        assertEquals(memo.getAbsolutePath(), RecorderModule.DOWNLOADED.get(0).getFilePath());
        assertArrayEquals(bytes, Files.readAllBytes(memo.toPath()));
    }

    /** Starts the transfer worker each time the app asks for it, until the condition holds. */
    private void runWorker(BooleanSupplier done) throws InterruptedException {
        assertTrue(AppHost.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && SyncFileService.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildService(SyncFileService.class, next).create().startCommand(0, 1);
            }
            return done.getAsBoolean();
        }));
    }
}
