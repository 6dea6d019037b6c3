package com.coloros.cloud;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import accountapp.AccountAppInstaller;
import accountapp.AccountAppStandIn;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A module's DATA_CHANGED broadcast reaches SyncDataChangedReceiver (manifest), which starts Main with the
 * DATA_CHANGED action for a signed-in user; Main then starts the module's backup under self-protection.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDataChangedTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountAppInstaller.install(app);
        server = LocalCloudServer.start(5120L);
        server.writeEnvConfig(Environment.getExternalStorageDirectory());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedOutDataChangedStartsNothing() throws Exception {
        AccountAppStandIn.signOut(app, false);
        drainStartedServices();
        app.sendBroadcast(dataChanged("contacts"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertNull(nextDataChangedStart());
    }

    @Test
    public void dataChangedStartsMainAndItsBackup() throws Exception {
        AccountAppStandIn.signIn(app, "tester");
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);

        drainStartedServices();
        app.sendBroadcast(dataChanged("contacts"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] found = new Intent[1];
        assertTrue("the receiver starts Main", waitFor(() -> (found[0] = nextDataChangedStart()) != null));
        Intent start = found[0];
        assertEquals(Main.class.getName(), start.getComponent().getClassName());
        assertEquals("com.coloros.cloud.action.DATA_CHANGED", start.getAction());
        assertEquals("contact", start.getStringExtra("module"));

        Main main = Robolectric.buildService(Main.class, start).create().get();
        // ComponentInitTask hands Main its scheduler in the background
        assertTrue(waitFor(() -> main.syncManager != null));
        assertNotNull(main.agentManager);
        int mode = main.onStartCommand(start, 0, 1);
        assertEquals("a data change starts self-protection for the sync", Service.START_STICKY, mode);
    }

    /** Start-up starts services of its own (group resume, file transfers); they are not this job's. */
    private void drainStartedServices() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        while (shadowOf(app).getNextStartedService() != null) {
            // drop it
        }
    }

    private Intent nextDataChangedStart() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if ("com.coloros.cloud.action.DATA_CHANGED".equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static Intent dataChanged(String module) {
        return new Intent("com.coloros.cloud.action.DATA_CHANGED").putExtra("DATA", module)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
