package com.coloros.cloud.agent.gallery.slimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import apphost.AppHost;
import apphost.SyncDevice;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GallerySlimmingJobServiceTest {
    private LocalCloudServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static final String MD5 = "0cc175b9c0f1b6a831c399e269772661";

    /**
     * Job 1001 replaces a backed-up original taken long ago with its thumbnail and marks the row as no longer
     * original; with free space on the phone's storage it keeps the backed-up photo taken today (the app slims only
     * what is older than its time frame then).
     */
    @Test
    public void slimmingJobReplacesAnOldBackedUpOriginalAndKeepsTodays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.freeStorage();
        AppHost.signIn(app);
        // The sign-in clears the album's sync state in the background; the gallery's rows come after.
        java.util.concurrent.ThreadPoolExecutor background =
                ReflectionHelpers.getStaticField(com.coloros.cloud.util.ThreadUtils.class, "workerExecutor");
        assertTrue(AppHost.waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        File dir = Files.createTempDirectory("gallery").toFile();
        // The phone's thumbnail folder (/storage/emulated/0/...) does not exist on the test host.
        ReflectionHelpers.setStaticField(GalleryProviderUtils.class, "thumbDirPath", dir.getPath());
        File old = new File(dir, "a.jpg");
        String oldKey = backedUp(app, old, 1000L);
        File today = new File(dir, "b.jpg");
        String todayKey = backedUp(app, today, System.currentTimeMillis());
        // The album sync switch as the gallery stores it, read back the way the app reads it, once the app's background
        // work (the sign-in's clearing of the album's state may come late) is done.
        assertTrue(AppHost.waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        GalleryProviderUtils.setAutoSyncAlbum(app, true);
        com.coloros.cloud.RuntimeEnvironment.setGallerySyncSwitchState(true, "com.coloros.gallery3d");
        PrefUtils.setGallerySlimming(app, true, true);

        assertTrue(GallerySlimmingJobService.scheduleJob(app));
        JobInfo job = shadowOf((JobScheduler) app.getSystemService("jobscheduler")).getPendingJob(1001);
        GallerySlimmingJobService service = Robolectric.buildService(GallerySlimmingJobService.class).create().get();
        assertTrue(service.onStartJob(jobParameters(job.getId())));
        assertTrue(AppHost.waitFor(() -> shadowOf(service).getIsJobFinished()));

        assertEquals(100, old.length());
        assertEquals(0, isOriginalFile(app, oldKey));
        assertEquals("today's photo is kept", 600 * 1024, today.length());
        assertEquals(1, isOriginalFile(app, todayKey));
    }

    /** A backed-up photo of 600 KB taken at the time given, with its 100-byte thumbnail, as the gallery's row holds it. */
    private static String backedUp(Application app, File original, long taken) throws Exception {
        Files.write(original.toPath(), new byte[600 * 1024]);
        String key = original.getPath() + "_" + MD5;
        Files.write(new File(original.getParentFile(), key.hashCode() + "_" + MD5 + ".jpg").toPath(), new byte[100]);
        ContentValues row = new ContentValues();
        row.put("_original_data", original.getPath());
        row.put("_md5", MD5);
        row.put("_key", key);
        row.put("_global_id", "g-" + original.getName());
        row.put("_media_type", 1);
        row.put("_is_original_file", 1);
        row.put("_thumb_md5", "t1");
        row.put("_is_exif_thumb", 1);
        row.put("_file_upload_status", 2);
        row.put("_size", original.length());
        row.put("_latest_file_usage_time", taken);
        row.put("_data_taken", taken);
        app.getContentResolver().insert(ImagesUris.imagesUri, row);
        return key;
    }

    private static int isOriginalFile(Application app, String key) {
        try (Cursor c = app.getContentResolver().query(ImagesUris.imagesUri, new String[] {"_is_original_file"},
                "_key=?", new String[] {key}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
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
}
