package com.coloros.cloud.agent.gallery.slimming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.MediaStore;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.BinderCalls;
import apphost.GalleryModules;
import apphost.MediaStoreStandIn;
import apphost.SyncDevice;
import apphost.SyncHosts;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.GallerySyncAgent;
import com.coloros.cloud.agent.gallery.ISyncOcloud;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * Storage optimising (slimming, job 1001) from a real backup: the camera's photos, camera-size JPEGs, back up and
 * the app keeps a small thumbnail of each. When the gallery turns storage optimising on through its status row, the
 * app schedules the job itself; the job replaces the photos taken long ago with their thumbnails and keeps the one
 * taken today. The gallery asks for the original of one the user opens, and it comes to its path; turned off again,
 * the app brings the other original back to its path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GallerySlimmingJobServiceTest.PhoneWithPhotos.class)
public class GallerySlimmingJobServiceTest {
    /**
     * The phone before the app starts: the local server, the account signed in, the camera's photos, two taken a
     * month ago and one today.
     */
    public static class PhoneWithPhotos extends CloudApplication {
        /**
         * The test class whose phone this is (its own subclass in other classes): its photos are named after it and
         * have bytes of their own, so that they and their thumbnails (named by content) keep apart on the phone's
         * storage from those of classes run side by side.
         */
        final String name = getClass().getEnclosingClass().getSimpleName();
        final byte[][] bytes = {camera(name.hashCode() + 1), camera(name.hashCode() + 2), camera(name.hashCode() + 3)};
        LocalCloudServer server;
        File old;
        File today;
        File opened;

        @Override
        public void onCreate() {
            try {
                server = AppHost.start(this);
                AccountAppStandIn.signIn(this, "tester");
                MediaStoreStandIn.install();
                MediaStoreStandIn media = MediaStoreStandIn.phone();
                old = media.takePhoto(name + "_old.jpg", bytes[0]);
                today = media.takePhoto(name + "_today.jpg", bytes[1]);
                opened = media.takePhoto(name + "_opened.jpg", bytes[2]);
                ContentValues monthAgo = new ContentValues();
                long taken = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
                monthAgo.put("datetaken", taken);
                monthAgo.put("date_added", taken / 1000);
                media.update(MediaStore.Files.getContentUri("external"), monthAgo, "_data=? OR _data=?",
                        new String[] {old.getPath(), opened.getPath()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static final Uri STATUS = Uri.parse("content://ocloudgallery/external/global_status");
    final PhoneWithPhotos app = (PhoneWithPhotos) RuntimeEnvironment.getApplication();
    private final ThreadPoolExecutor background = ReflectionHelpers.getStaticField(ThreadUtils.class, "workerExecutor");
    /** Where a download lands when a file sits at the old photo's path. */
    final File copy = new File(app.old.getPath().replace(".jpg", "(1).jpg"));
    final File openedCopy = new File(app.opened.getPath().replace(".jpg", "(1).jpg"));

    @Before
    public void setUp() throws Exception {
        SyncHosts.useServer(app.server);
        SyncDevice.ready(app);
        GalleryModules.install(app);
        AppHost.agreeLicence(app);
        // once the app's start is done (its services and background work: the switches it reads from the status
        // row), photo sync on, as the home screen turns it on; the photos back up and the app keeps their thumbnails
        assertTrue(AppHost.waitWithServices(app,
                () -> background.getActiveCount() == 0 && background.getQueue().isEmpty()));
        CloudSdkManager.getInstance().openOneModuleSyncSwitch(app, true, "album");
        assertTrue(AppHost.waitWithServices(app,
                () -> thumbnailed(app.old) && thumbnailed(app.today) && thumbnailed(app.opened)));
    }

    @After
    public void tearDown() {
        for (File photo : new File[] {app.old, app.today, app.opened}) {
            ImageFile image = row(photo);
            if (image != null) {
                new File(image.getThumbPath(app)).delete();
            }
        }
        copy.delete();
        openedCopy.delete();
        MediaStoreStandIn.phone().removeMade();
        app.server.stop();
    }

    /**
     * One test for both ways (on, then off), as each test of a class runs with the app statics the test before left
     * (its photo sync switch, its file-sync rows of the same photo paths).
     */
    @Test
    public void storageOptimisingSlimsAnOldBackedUpPhotoAndTurnedOffBringsItsOriginalBack() throws Exception {
        slim();
        File thumbnail = new File(row(app.old).getThumbPath(app));
        assertArrayEquals("slimmed to its thumbnail", Files.readAllBytes(thumbnail.toPath()),
                Files.readAllBytes(app.old.toPath()));
        assertEquals(0, column(app.old, "_is_original_file"));
        assertFalse("a photo without a location gets none", new ExifInterface(app.old.getPath()).getLatLong(new float[2]));
        assertArrayEquals("today's photo is kept", app.bytes[1], Files.readAllBytes(app.today.toPath()));
        assertEquals(1, column(app.today, "_is_original_file"));

        // the user opens the other slimmed photo: the gallery asks for its original, which comes to its own path
        assertEquals(0, column(app.opened, "_is_original_file"));
        Intent bind = new Intent().setComponent(new ComponentName(app, GallerySyncAgent.class));
        ISyncOcloud agent = ISyncOcloud.Stub.asInterface(
                Robolectric.buildService(GallerySyncAgent.class, bind).create().get().onBind(bind));
        assertTrue(BinderCalls.call(() -> agent.downloadFile(app.opened.getPath(), false)));
        assertTrue("opened original",
                AppHost.waitWithServices(app, () -> column(app.opened, "_is_original_file") == 1));
        assertArrayEquals(app.bytes[2], Files.readAllBytes(app.opened.toPath()));
        assertFalse("no copy beside it", openedCopy.exists());

        // turned off, the original comes back to its own path
        gallerySets(0);
        assertTrue("original again", AppHost.waitWithServices(app, () -> column(app.old, "_is_original_file") == 1));
        assertArrayEquals(app.bytes[0], Files.readAllBytes(app.old.toPath()));
        assertFalse("no copy beside it", copy.exists());
        try (Cursor media = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {"_size"}, "_data=?", new String[] {app.old.getPath()}, null)) {
            assertEquals("one media row", 1, media.getCount());
            assertTrue(media.moveToFirst());
            assertEquals(app.bytes[0].length, media.getLong(0));
        }
    }

    /** The gallery turns storage optimising on; the app schedules job 1001 and the system runs it. */
    void slim() throws Exception {
        gallerySets(1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService("jobscheduler");
        // the app schedules it 5 s after it hears of the switch (Main's delayed message): the clock moves on
        assertTrue("job scheduled", AppHost.waitWithServices(app, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return shadowOf(scheduler).getPendingJob(1001) != null;
        }));
        JobInfo job = shadowOf(scheduler).getPendingJob(1001);
        GallerySlimmingJobService service = Robolectric.buildService(GallerySlimmingJobService.class).create().get();
        assertTrue(service.onStartJob(jobParameters(job.getId())));
        assertTrue(AppHost.waitFor(() -> shadowOf(service).getIsJobFinished()));
    }

    /** The gallery app writes its storage optimising switch into the app's status row. */
    void gallerySets(int slimming) {
        ContentValues row = new ContentValues();
        row.put("_status", slimming);
        app.getContentResolver().update(STATUS, row, "_type=?", new String[] {"key_gallery_slimming"});
    }

    /** A camera-size JPEG (4000 x 3000) of a scene with fine detail. */
    private static byte[] camera(int seed) {
        try {
            BufferedImage image = new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(seed);
            for (int y = 0; y < 3000; y++) {
                for (int x = 0; x < 4000; x++) {
                    int v = (x * 255 / 4000 + random.nextInt(24)) & 0xff;
                    image.setRGB(x, y, v << 16 | (y * 255 / 3000) << 8 | 128);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Backed up, with the thumbnail the app keeps, marked as its own (exif) thumbnail. */
    private boolean thumbnailed(File photo) {
        ImageFile image = row(photo);
        return image != null && image.hasGlobalId() && column(photo, "_is_exif_thumb") == 1
                && new File(image.getThumbPath(app)).length() > 0;
    }

    ImageFile row(File photo) {
        return GalleryProviderUtils.queryImageFile(app, "_original_data=?", new String[] {photo.getPath()});
    }

    int column(File photo, String column) {
        try (Cursor row = app.getContentResolver().query(ImagesUris.imagesUri, new String[] {column},
                "_original_data=?", new String[] {photo.getPath()}, null)) {
            return row.moveToFirst() ? row.getInt(0) : -1;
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
