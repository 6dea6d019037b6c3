package com.coloros.cloud;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import apphost.AppHost;
import apphost.StartPhone;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module's DATA_CHANGED broadcast reaches SyncDataChangedReceiver (manifest), which starts Main with the
 * DATA_CHANGED action for a signed-in user; Main then queues the module's backup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDataChangedTest {
    private static final String DATA_CHANGED = "com.coloros.cloud.action.DATA_CHANGED";
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        StartPhone.setUp(app);
        SyncDevice.wifi(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dataChangedStartsMainAndItsBackup() throws Exception {
        AppHost.signIn(app);
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);
        assertFalse(queued("contact"));

        app.sendBroadcast(new Intent(DATA_CHANGED).putExtra("DATA", "contacts").setPackage(app.getPackageName()));
        Intent[] start = new Intent[1];
        assertTrue("the receiver starts Main", AppHost.waitFor(() -> (start[0] = nextDataChangedStart()) != null));
        assertEquals(Main.class.getName(), start[0].getComponent().getClassName());
        assertEquals("contact", start[0].getStringExtra("module"));

        Main main = Robolectric.buildService(Main.class, start[0]).create().get();
        // ComponentInitTask hands Main its scheduler in the background
        assertTrue(AppHost.waitFor(() -> main.syncManager != null));
        // offline, the request waits in the task pool (on a network it may run and leave it at once)
        SyncDevice.offline(app);
        main.onStartCommand(start[0], 0, 1);
        assertTrue("the module's backup is queued",
                AppHost.waitFor(() -> queued("contact")));
    }

    /** The sync policy's task pool holds an automatic (data changed) request for the module. */
    private boolean queued(String module) {
        return DatabaseUtils.queryNumEntries(CloudDatabaseManager.getInstance(app).openDatabase(), "sync_pools",
                "module=? AND request_source=?", new String[]{module, "65536"}) > 0;
    }

    /** Start-up starts services of its own (group resume, file transfers); they are not this job's. */
    private Intent nextDataChangedStart() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (DATA_CHANGED.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }
}
