package com.nearme.clouddisk.manager.transfer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import apphost.AppHost;
import apphost.DiskHost;
import cloudserver.DiskPart;
import cloudserver.LocalCloudServer;

import com.google.gson.JsonObject;
import com.nearme.clouddisk.activity.CloudDiskHomeActivity;
import com.nearme.clouddisk.contract.callback.INetCallBack;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;
import com.nearme.clouddisk.util.CloudDiskPathHelper;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.oppo.ocloud.clouddisk.SyncFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud disk's transfers through the app's own engine: a local file goes up in chunks into a folder and is
 * found on the server; it comes down again byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransferManagerTest {
    private Application app;
    private LocalCloudServer server;
    private String token;
    private ServiceController<SyncFileService> service;
    private int starts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = DiskHost.start(app, signedIn);
        token = signedIn[0];
        Robolectric.buildActivity(CloudDiskHomeActivity.class, new Intent(app, CloudDiskHomeActivity.class)).setup();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void uploadsInChunksAndDownloadsBack() throws Exception {
        String folder = DiskPart.addFolder(server, token, "-1", "Docs");
        byte[] bytes = new byte[5 * 1024 * 1024 + 1234];
        new Random(7).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), "report.bin");
        Files.write(file.toPath(), bytes);

        CloudTransferManager.getInstance().uploadFileList(Collections.singletonList(file),
                Collections.singletonList(Uri.EMPTY), folder);
        assertTrue("the transfer service is started", AppHost.waitFor(this::runService));
        JsonObject[] found = new JsonObject[1];
        assertTrue(AppHost.waitFor(() -> runService()
                && (found[0] = DiskPart.items(server, token, folder).get("report.bin")) != null));
        assertArrayEquals(bytes, DiskPart.content(server, token, found[0].get("fileMD5").getAsString()));

        // down again, as the folder's list (read from the server) queues it
        List<CloudFileEntity> listed = CloudDiskNetDataHelper.requestDiskList(folder).getDataList();
        assertEquals("report.bin", listed.get(0).getTitle());
        CloudTransferManager.getInstance().downloadFileList(listed, CloudDiskPathHelper.searchDirRelativePath(folder),
                new INetCallBack() {
                    @Override
                    public void onSuccess(int count) {
                        CloudTransferManager.getInstance().beginDownload();
                    }

                    @Override
                    public void onFailed(String message) {
                    }
                });
        File down = new File(CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH, "Docs/report.bin");
        assertTrue(down.toString(), AppHost.waitFor(() -> runService() && down.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }

    /** Hands the transfer service the starts the app asked for, as the system does; true once it runs. */
    private boolean runService() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && SyncFileService.class.getName().equals(started.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(SyncFileService.class, started).create();
                }
                service.withIntent(started).startCommand(0, ++starts);
            }
        }
        return service != null;
    }
}
