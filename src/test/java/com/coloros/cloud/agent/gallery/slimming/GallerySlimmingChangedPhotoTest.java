package com.coloros.cloud.agent.gallery.slimming;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * Storage optimising meets a photo changed in place since its backup, its size kept (as a rotation written into its
 * exif): the photo keeps the change and is not replaced by the thumbnail of its backup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GallerySlimmingChangedPhotoTest.Phone.class)
public class GallerySlimmingChangedPhotoTest {
    /** The slimming test's phone, its photos named after this class. */
    public static class Phone extends GallerySlimmingJobServiceTest.PhoneWithPhotos {
    }

    private final GallerySlimmingJobServiceTest phone = new GallerySlimmingJobServiceTest();
    private final GallerySlimmingJobServiceTest.PhoneWithPhotos app = phone.app;

    @Before
    public void setUp() throws Exception {
        phone.setUp();
    }

    @After
    public void tearDown() {
        phone.tearDown();
    }

    @Test
    public void aPhotoChangedSinceItsBackupKeepsTheChange() throws Exception {
        byte[] changed = app.bytes[0].clone();
        changed[changed.length / 2] ^= 1;
        long modified = app.old.lastModified();
        Files.write(app.old.toPath(), changed);
        assertTrue(app.old.setLastModified(modified + 60_000));
        SlimmingUtils.processSlimming(app, Collections.singletonList(phone.row(app.old)), false, false);
        assertArrayEquals(changed, Files.readAllBytes(app.old.toPath()));
    }
}
