package com.coloros.cloud.agent.stream;

import android.app.Application;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.HeldDownload;
import apphost.RecorderModule;
import apphost.SdkDemoModule;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;
import com.coloros.cloud.sdk.stream.StreamSyncManager;
import com.coloros.cloud.syncfile.SyncFileService;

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
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Stream sync from a module app's side: the recorder calls the SDK's StreamSyncManager, which binds the app's
 * StreamSyncService for its module; a backup sends the module's recording (in blocks) to the local server and reports
 * its file id back to the module, and after the recording is lost a recovery brings the same bytes down. A file still
 * on its way goes up once, a foreground download or a recovery over an older file takes its place, a cancelled
 * foreground download ends without its file, as does a recovery cancelled while it comes down, a cancel after a
 * download ended leaves the file's next backup to go up, a cancel of it while that backup is on its way leaves the
 * backup's result to come, a file listed before it exists goes up once it is there (the app doesn't spin on it
 * meanwhile), and a second module app bound at once (the SDK's demo app) backs up its own files.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamSyncServiceTest {
    private Application app;
    private LocalCloudServer server;
    private String token;
    private final List<SyncFileService> workers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        token = AppHost.signIn(app);
        AppHost.agreeLicence(app);
        // the transfer worker runs while photo sync is on
        GalleryProviderUtils.setAutoSyncAlbum(app, true);
        RuntimeEnvironment.setGallerySyncSwitchState(true, "test");
        RecorderModule.install(app);
        // the app's file-sync rows outlive a test, and each test's server numbers its files from file-1 again
        AppComponentImpl.getInstance().getFileSyncManager().resetAll(true);
    }

    @After
    public void tearDown() {
        // the workers this test started end with it (the system ends them with the app)
        workers.forEach(SyncFileService::onDestroy);
        server.stop();
    }

    @Test
    public void backupThenRecoveryThroughTheSdk() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "memo.m4a");
        // over the 4 MiB of a one-piece upload: it goes up in blocks
        byte[] bytes = new byte[5_242_887];
        new Random(7).nextBytes(bytes);
        Files.write(memo.toPath(), bytes);
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        StreamSyncManager sdk = StreamSyncManager.getInstance();
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::isLogin));

        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        runWorker(() -> !RecorderModule.UPLOADED.isEmpty());
        StreamSyncFileParams uploaded = RecorderModule.UPLOADED.get(0);
        assertEquals("file-1", uploaded.getFileId());
        assertTrue(RecorderModule.PENDING.isEmpty());

        // the recording is lost on the phone; the module asks for it back
        assertTrue(memo.delete());
        RecorderModule.WANTED.add(uploaded);
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::recovery));
        // after the result the app asks the module for the next recordings to download: there are none
        runWorker(() -> !RecorderModule.DOWNLOADED.isEmpty() && RecorderModule.wanted == 0);
        assertEquals(memo.getAbsolutePath(), RecorderModule.DOWNLOADED.get(0).getFilePath());
        assertArrayEquals(bytes, Files.readAllBytes(memo.toPath()));
    }

    @Test
    public void backupOfFilesInFlightSendsEachOnce() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "long.m4a");
        Files.write(memo.toPath(), new byte[1_250_003]);
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        StreamSyncManager sdk = new StreamSyncManager();
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        assertTrue(AppHost.waitFor(() -> RecorderModule.asked == 1));
        // the recording is still on its way (no worker has run) when the recorder starts again and backs up
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        assertTrue(AppHost.waitFor(() -> RecorderModule.asked == 2));

        runWorker(() -> !RecorderModule.UPLOADED.isEmpty() && RecorderModule.offered == 0);
        assertEquals(1, server.files(token).size());
    }

    @Test
    public void cancelledForegroundDownloadLeavesNoFileAndEnds() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "kept.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "a kept memo");

        // the user opens the recording, lost on the phone, and closes it before it came
        assertTrue(memo.delete());
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.downloadForegroundFiles(uploaded)));
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.cancelDownloadFiles(uploaded)));
        runWorker(() -> !RecorderModule.FOREGROUND.isEmpty());
        assertEquals(3, RecorderModule.FOREGROUND.get(0).getResult());
        assertFalse(memo.exists());
    }

    @Test
    public void foregroundDownloadOverAnOlderFileLeavesTheDownloadAtThePath() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "stale.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "the whole memo");

        // the path holds a stale cut of the recording when the user opens it
        Files.write(memo.toPath(), new byte[40_000]);
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.downloadForegroundFiles(uploaded)));
        runWorker(() -> !RecorderModule.FOREGROUND.isEmpty());
        assertEquals(2, RecorderModule.FOREGROUND.get(0).getResult());
        assertArrayEquals("the whole memo".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(memo.toPath()));
        assertFalse("no copy beside it", new File(memo.getParent(), "stale(1).m4a").exists());
    }

    @Test
    public void recoveryOverAnOlderFileLeavesTheDownloadAtThePath() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "older.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "the whole recording");

        // an older cut of the recording sits at its path when the recorder asks for the recording back
        Files.write(memo.toPath(), new byte[55_555]);
        RecorderModule.WANTED.addAll(uploaded);
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::recovery));
        runWorker(() -> !RecorderModule.DOWNLOADED.isEmpty() && RecorderModule.wanted == 0);
        assertEquals(1, RecorderModule.DOWNLOADED.size());
        assertArrayEquals("the whole recording".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(memo.toPath()));
        assertFalse("no copy beside it", new File(memo.getParent(), "older(1).m4a").exists());
    }

    @Test
    public void recoveryCancelledWhileItComesDownEndsFailedAndComesWholeLater() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "cut.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "the recording, whole");

        // an older cut sits at the path; the recorder asks for the recording back and, while it comes down, cancels it
        byte[] older = new byte[55_555];
        Files.write(memo.toPath(), older);
        HeldDownload held = new HeldDownload(app, memo);
        RecorderModule.WANTED.addAll(uploaded);
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::recovery));
        runWorker(held::comesDown);
        RecorderModule.WANTED.clear();
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.cancelDownloadFiles(uploaded)));
        boolean paused = AppHost.waitFor(held::paused);
        held.release();
        assertTrue("its download paused", paused);
        runWorker(() -> !RecorderModule.DOWNLOAD_RESULTS.isEmpty() && RecorderModule.wanted == 0);
        assertEquals(1, RecorderModule.DOWNLOAD_RESULTS.size());
        assertEquals(3, RecorderModule.DOWNLOAD_RESULTS.get(0).getResult());
        assertArrayEquals("the older cut stays", older, Files.readAllBytes(memo.toPath()));
        assertFalse("no copy beside it", new File(memo.getParent(), "cut(1).m4a").exists());

        // the recorder, started again, asks for it again
        RecorderModule.WANTED.addAll(uploaded);
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::recovery));
        runWorker(() -> !RecorderModule.DOWNLOADED.isEmpty());
        assertArrayEquals("the recording, whole".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(memo.toPath()));
    }

    @Test
    public void twoModuleAppsEachBackUpTheirOwnFiles() throws Exception {
        SdkDemoModule.install(app);
        File memo = new File(app.getExternalFilesDir(null), "own.m4a");
        Files.write(memo.toPath(), "the recorder's memo".getBytes(StandardCharsets.UTF_8));
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        File demo = new File(app.getExternalFilesDir(null), "demo.txt");
        Files.write(demo.toPath(), "the demo app's file".getBytes(StandardCharsets.UTF_8));
        SdkDemoModule.PENDING.add(new StreamSyncFileParams("test_demo", demo.getAbsolutePath(), null, demo.length(),
                null, 0, 0, null, null));
        // each app has the SDK in its own process; the recorder is bound, and the demo app gets the same binding
        StreamSyncManager recorder = new StreamSyncManager();
        recorder.init(app, "record");
        StreamSyncManager demoApp = new StreamSyncManager();
        demoApp.init(app, "test_demo");
        assertTrue(BinderCalls.call(RecorderModule.UID, recorder::isLogin));

        assertTrue(BinderCalls.call(SdkDemoModule.UID, demoApp::backup));
        assertTrue(BinderCalls.call(RecorderModule.UID, recorder::backup));
        runWorker(() -> !RecorderModule.UPLOADED.isEmpty() && RecorderModule.offered == 0
                && !SdkDemoModule.UPLOADED.isEmpty() && SdkDemoModule.offered == 0);
        assertEquals(demo.getAbsolutePath(), SdkDemoModule.UPLOADED.get(0).getFilePath());
        assertEquals(memo.getAbsolutePath(), RecorderModule.UPLOADED.get(0).getFilePath());
        assertEquals(1, RecorderModule.UPLOADED.size());
    }

    @Test
    public void lateCancelOfAnEndedDownloadLeavesTheNextBackupToGoUp() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "late.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "a memo");

        // the recording comes down in the foreground; the recorder cancels it only after it came
        assertTrue(memo.delete());
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.downloadForegroundFiles(uploaded)));
        runWorker(() -> !RecorderModule.FOREGROUND.isEmpty());
        assertEquals(2, RecorderModule.FOREGROUND.get(0).getResult());
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.cancelDownloadFiles(uploaded)));

        // the user edits the recording and the recorder, started again, backs it up: it goes up once
        backUp(sdk, memo, "a memo, edited");
        assertEquals(2, server.files(token).size());
    }

    @Test
    public void lateCancelDuringTheBackupOfTheSamePathBringsItsResultOnce() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "edited.m4a");
        StreamSyncManager sdk = new StreamSyncManager();
        List<StreamSyncFileParams> uploaded = backUp(sdk, memo, "a memo");
        assertTrue(memo.delete());
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.downloadForegroundFiles(uploaded)));
        runWorker(() -> !RecorderModule.FOREGROUND.isEmpty());
        assertEquals(2, RecorderModule.FOREGROUND.get(0).getResult());

        // the user edits the recording and the recorder, started again, backs it up; while that backup is on its way
        // (the app took the file), the recorder cancels the earlier download
        Files.write(memo.toPath(), "a memo, edited".getBytes(StandardCharsets.UTF_8));
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        int asked = RecorderModule.asked;
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        assertTrue(AppHost.waitFor(() -> RecorderModule.asked > asked));
        assertTrue(BinderCalls.call(RecorderModule.UID, () -> sdk.cancelDownloadFiles(uploaded)));
        runWorker(() -> RecorderModule.UPLOADED.size() > 1 && RecorderModule.offered == 0);
        assertEquals(2, RecorderModule.UPLOADED.size());
    }

    @Test
    public void fileListedBeforeItExistsGoesUpOnceItIsThere() throws Exception {
        File memo = new File(app.getExternalFilesDir(null), "not-yet.m4a");
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, 0, null, 0, 0,
                null, null));
        StreamSyncManager sdk = new StreamSyncManager();
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        assertTrue(AppHost.waitFor(() -> RecorderModule.asked == 1));
        // the app's services run a while: the app, with nothing to send, doesn't ask the recorder again
        long end = System.currentTimeMillis() + 3_000;
        runWorker(() -> RecorderModule.asked > 1 || System.currentTimeMillis() > end);
        assertEquals(1, RecorderModule.asked);

        RecorderModule.PENDING.clear();
        backUp(sdk, memo, "a memo, now there");
        assertEquals(1, server.files(token).size());
    }

    /**
     * The recorder, started, backs up its recording of this text; returns it as the app reported it uploaded, once
     * the app asked for the next ones (there are none).
     */
    private List<StreamSyncFileParams> backUp(StreamSyncManager sdk, File memo, String text) throws Exception {
        Files.write(memo.toPath(), text.getBytes(StandardCharsets.UTF_8));
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
        int uploads = RecorderModule.UPLOADED.size();
        sdk.init(app, "record");
        assertTrue(BinderCalls.call(RecorderModule.UID, sdk::backup));
        runWorker(() -> RecorderModule.UPLOADED.size() > uploads && RecorderModule.offered == 0);
        return Collections.singletonList(RecorderModule.UPLOADED.get(uploads));
    }

    /** Runs the transfer worker each time the app asks for it, until the condition holds. */
    private void runWorker(BooleanSupplier done) throws InterruptedException {
        assertTrue(AppHost.runWorker(app, workers, done));
    }
}
