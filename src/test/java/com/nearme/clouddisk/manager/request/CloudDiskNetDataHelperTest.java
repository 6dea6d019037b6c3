package com.nearme.clouddisk.manager.request;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.BinderCalls;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.nearme.clouddisk.activity.CloudDiskRestoreActivity;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cloud disk's operations on what the server holds: a folder moves into another; a deleted one goes to the
 * recycle bin, which the restore screen lists, and comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskNetDataHelperTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void movesAFolderIntoAnother() throws Exception {
        String photos = DiskPart.addFolder(server, token, "-1", "Photos");
        String trip = DiskPart.addFolder(server, token, "-1", "Trip");
        assertEquals(2, BinderCalls.call(() -> CloudDiskNetDataHelper.requestDiskList("-1")).getDataList().size());

        assertTrue(CloudDiskNetDataHelper.moveFileDirByBatch(Collections.singletonList(trip), "-1", photos).isRealSuccess());
        assertEquals(Collections.singleton("Trip"), DiskPart.items(server, token, photos).keySet());
        assertEquals(Collections.singleton("Photos"), DiskPart.items(server, token, "-1").keySet());
    }

    @Test
    public void deletesToTheRecycleBinAndRestores() throws Exception {
        String old = DiskPart.addFolder(server, token, "-1", "Old");
        CloudDiskNetDataHelper.requestDiskList("-1");

        assertTrue(CloudDiskNetDataHelper.deleteFileDirByBatch("-1", Collections.singletonList(old)).isRealSuccess());
        assertTrue(DiskPart.items(server, token, "-1").isEmpty());

        CloudDiskRestoreActivity bin = Robolectric.buildActivity(CloudDiskRestoreActivity.class,
                new Intent(app, CloudDiskRestoreActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(bin.getWindow().getDecorView()).contains("Old")));

        List<CloudFileEntity> deleted = CloudDiskRestoreNetDataHelper.requestDiskList(0).getDataList();
        assertTrue(CloudDiskRestoreNetDataHelper.recoveryFiles(deleted).isSuccessful());
        assertEquals(Collections.singleton("Old"), DiskPart.items(server, token, "-1").keySet());
        assertTrue(CloudDiskRestoreNetDataHelper.requestDiskList(0).getDataList().isEmpty());
    }
}
