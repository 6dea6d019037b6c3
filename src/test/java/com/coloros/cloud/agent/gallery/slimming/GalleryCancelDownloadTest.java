/*
 * Reuses GallerySlimmingJobServiceTest as a helper: its setUp and slim run here on a Phone
 * subclass, so the photos are named after this class. With the opened photo slimmed, a
 * HeldDownload holds back its original's download. The test starts that download through the
 * agent's downloadFile and cancels it with cancelDownload. It then releases the hold and checks
 * the row's download status and original flag, the file's bytes, and that no copy appears.
 */
package com.coloros.cloud.agent.gallery.slimming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import apphost.AppHost;
import apphost.BinderCalls;
import apphost.HeldDownload;

import com.coloros.cloud.agent.gallery.GallerySyncAgent;
import com.coloros.cloud.agent.gallery.ISyncOcloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

/**
 * The gallery cancels the original of a slimmed photo that the user opened while it comes down (ISyncOcloud
 * cancelDownload): the download stops, the thumbnail stays at the path and the photo is not original.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryCancelDownloadTest.Phone.class)
public class GalleryCancelDownloadTest {
    /** The slimming test's phone, its photos named after this class. */
    public static class Phone extends GallerySlimmingJobServiceTest.PhoneWithPhotos {
    }

    /**
     * A plain instance that JUnit does not run; its app field is the running application, which
     * the Config annotation makes a Phone.
     */
    private final GallerySlimmingJobServiceTest phone = new GallerySlimmingJobServiceTest();
    private final GallerySlimmingJobServiceTest.PhoneWithPhotos app = phone.app;
    private HeldDownload held;

    @Before
    public void setUp() throws Exception {
        phone.setUp();
        phone.slim();
        held = new HeldDownload(app, app.opened);
    }

    @After
    public void tearDown() {
        // release is called here too, so the hold is let go even when the test fails before its
        // own release.
        held.release();
        phone.tearDown();
    }

    @Test
    public void theGalleryCancelsAnOriginalWhileItComesDown() throws Exception {
        // After slimming the file holds the thumbnail; its bytes are kept to compare after the
        // cancel.
        byte[] thumbnail = Files.readAllBytes(app.opened.toPath());
        Intent bind = new Intent().setComponent(new ComponentName(app, GallerySyncAgent.class));
        ISyncOcloud agent = ISyncOcloud.Stub.asInterface(
                Robolectric.buildService(GallerySyncAgent.class, bind).create().get().onBind(bind));
        assertTrue(BinderCalls.call(() -> agent.downloadFile(app.opened.getPath(), false)));
        assertTrue("comes down", AppHost.waitWithServices(app, held::comesDown));

        assertTrue(BinderCalls.call(() -> agent.cancelDownload(app.opened.getPath())));
        // The pause is read while the hold still stands but asserted last, so a failed wait does
        // not leave the download held through the other checks.
        boolean paused = AppHost.waitWithServices(app, held::paused);
        held.release();
        assertTrue("ended", AppHost.waitWithServices(app,
                () -> phone.column(app.opened, "_file_download_status") == 2));
        assertEquals("not original", 0, phone.column(app.opened, "_is_original_file"));
        assertArrayEquals("the thumbnail stays", thumbnail, Files.readAllBytes(app.opened.toPath()));
        assertFalse("no copy beside it", phone.openedCopy.exists());
        assertTrue("its download paused", paused);
    }
}
