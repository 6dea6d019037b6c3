package com.coloros.cloud.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The scheduler runs module syncs side by side: the gallery's recovery (album) clears its temporary recovery files
 * while the shared album's recovery (album_share) has written its own to read next; those stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecoveryTmpFilesTest {
    @Test
    public void aModulesCleanupLeavesAnotherModulesRecoveryFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = CloudUtils2.getTmpRecoveryDirPath(app);
        File shared = new File(CloudUtils2.createTmpRecoveryFilePath(dir, "album_share", 0));
        File album = new File(CloudUtils2.createTmpRecoveryFilePath(dir, "album", 0));
        assertTrue(shared.createNewFile() && album.createNewFile());

        CloudUtils2.deleteRecoveryTmpFiles(app, "album", "tmp_recovery");
        assertTrue("the shared album's stays", shared.exists());
        assertFalse("the gallery's goes", album.exists());
    }
}
