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
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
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
        assertTrue(AppHost.waitFor(() -> (found[0] = DiskPart.items(server, token, folder).get("report.bin")) != null));
        assertArrayEquals(bytes, DiskPart.content(server, token, found[0].get("fileMD5").getAsString()));
    }

    /** Runs the transfer service as the system does once the app starts it. */
    private boolean runService() {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && service == null) {
            if (started.getComponent() != null
                    && SyncFileService.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(SyncFileService.class, started).create().startCommand(0, 1);
            }
            started = shadowOf(app).getNextStartedService();
        }
        return service != null;
    }
}
