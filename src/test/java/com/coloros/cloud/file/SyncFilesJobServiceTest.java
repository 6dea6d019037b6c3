package com.coloros.cloud.file;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;

import apphost.AppHost;
import apphost.RecorderModule;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pending file transfers of a module: stopped, they start again from the file-sync job
 * (SyncFilesJobService.onStartJob), from Main's alarm_sync_retry and from a module's sync_files request; the module's file reaches the local server and the module (the recorder's stream sync module, apphost.RecorderModule) gets the file id back. The module is asked for its next files only once all uploads of a batch ended, and the job starts the stopped transfers while an opened recording comes down.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFilesJobServiceTest {
    private Application app;
    private LocalCloudServer server;
    private CloudSyncFilesManager files;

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
        files = AppComponentImpl.getInstance().getFileSyncManager();
        // the recorder's stream sync module; binding the app's stream sync service joins its store to the engine
        RecorderModule.install(app);
        File memo = new File(app.getExternalFilesDir(null), "memo.m4a");
        Files.write(memo.toPath(), "a voice memo".getBytes(StandardCharsets.UTF_8));
        RecorderModule.PENDING.add(new StreamSyncFileParams("record", memo.getAbsolutePath(), null, memo.length(),
                null, 0, 0, null, null));
    }

    @After
    public void tearDown() {
        GalleryProviderUtils.setAutoSyncAlbum(app, false);
        RuntimeEnvironment.setGallerySyncSwitchState(false, "test");
        server.stop();
    }

    @Test
    public void jobStartsTheStoppedTransfers() throws Exception {
        // the system stopped the last job: transfers wait
        files.setSyncStopped(true);
        SyncFilesJobService job = Robolectric.setupService(SyncFilesJobService.class);
        job.onStartJob(jobParameters(1008));
        assertUploaded();
    }

    @Test
    public void jobStartsTheStoppedTransfersWhileAnOpenedRecordingComesDown() throws Exception {
        // the user opened a recording kept in the cloud: it comes down ahead of the queue
        String path = new File(app.getExternalFilesDir(null), "older.m4a").getAbsolutePath();
        assertTrue(files.syncFile("record", new SyncFilesParams("record", 1, path, path, 10, "file-7", 0, 0, 0, null,
                0, 0, null, 0, null), 0));
        files.setSyncStopped(true);
        SyncFilesJobService job = Robolectric.setupService(SyncFilesJobService.class);
        job.onStartJob(jobParameters(1008));
        assertUploaded();
    }

    @Test
    public void syncRetryAlarmRestartsTheModule() throws Exception {
        files.setSyncStoppedForModule("record", true);
        Intent retry = new Intent(app, Main.class).setAction("com.coloros.intent.action.alarm_sync_retry")
                .putExtra("module", "record");
        Main main = Robolectric.buildService(Main.class, retry).create().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "fileSyncManager") != null));
        main.onStartCommand(retry, 0, 1);
        assertUploaded();
    }

    @Test
    public void syncFilesRequestUploadsTheModulesFiles() throws Exception {
        Intent request = new Intent(app, Main.class).setAction("com.coloros.intent.action.cloud.sync_files")
                .putExtra("module", "record").putExtra("sync_type", 0).putExtra("file_priority", 0);
        // the module's file comes after the service started: only the request sends it
        StreamSyncFileParams memo = RecorderModule.PENDING.remove(0);
        Main main = Robolectric.buildService(Main.class, request).create().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "fileSyncManager") != null));
        assertTrue(AppHost.waitFor(() -> RecorderModule.asked > 0));
        RecorderModule.PENDING.add(memo);
        main.onStartCommand(request, 0, 1);
        assertUploaded();
    }

    @Test
    public void uploadEndingBeforeTheRestOfItsBatchAsksForNoNewBatch() throws Exception {
        // two recordings go up in one batch; the recorder holds no more
        RecorderModule.PENDING.clear();
        List<SyncFilesParams> batch = new ArrayList<>();
        for (String name : new String[] {"one.m4a", "two.m4a"}) {
            String path = new File(app.getExternalFilesDir(null), name).getAbsolutePath();
            batch.add(new SyncFilesParams("record", 0, path, path, 10, null, 0, 0, 0, null, 0, 0, null, 0, null));
        }
        onEngine(() -> {
            files.mSyncDb.addToSyncFilesDb(batch, 0, 0);
            batch.forEach(p -> files.mSyncDb.updateUploadSyncFile(0, p.getFilePath(), null, null, 1));
        });
        int asked = RecorderModule.asked;
        onEngine(() -> files.uploadResult("record", batch.get(0).getFilePath(), "file-1", null, 2));
        assertEquals("no new batch while the second recording goes up", asked, RecorderModule.asked);
        onEngine(() -> files.uploadResult("record", batch.get(1).getFilePath(), "file-2", null, 2));
        assertEquals("the next batch once both ended", asked + 1, RecorderModule.asked);
    }

    /** Runs the step on the file-sync engine's looper and waits until what it sent there ran too. */
    private void onEngine(Runnable step) throws InterruptedException {
        Handler engine = ReflectionHelpers.getField(files, "mHandler");
        CountDownLatch done = new CountDownLatch(1);
        engine.post(() -> {
            step.run();
            engine.post(done::countDown);
        });
        assertTrue(AppHost.waitFor(() -> done.getCount() == 0));
    }

    /** The parameters the job scheduler hands a job (Android 15's constructor). */
    private static JobParameters jobParameters(int jobId) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    private void assertUploaded() throws InterruptedException {
        // after the result the app asks the module for the next recordings: there are none
        assertTrue("the recording is uploaded", AppHost.runWorker(app, new ArrayList<>(),
                () -> !RecorderModule.UPLOADED.isEmpty() && RecorderModule.offered == 0));
        assertTrue(RecorderModule.PENDING.isEmpty());
        assertEquals("file-1", RecorderModule.UPLOADED.get(0).getFileId());
    }
}
