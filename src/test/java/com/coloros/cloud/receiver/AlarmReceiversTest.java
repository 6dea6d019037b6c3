/*
 * Sends the app's own broadcasts through send(), which scopes them to this package and idles the
 * looper, then checks what the receivers wrote to prefs. Each alarm test first empties the pref it
 * checks, so a value seen afterwards can only have come from the receiver. Later writes are
 * awaited with AppHost.waitFor.
 */
package com.coloros.cloud.receiver;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The app's own alarm broadcasts and the first-boot activation, as the manifest's receivers get them: the
 * daily dispersed sync alarm arms tomorrow's sync, the switch-state alarm arms its next report, the first-boot
 * activation records the boot time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dispersedSyncAlarmArmsTomorrowsSync() throws Exception {
        // Emptied so the wait below can only pass once the receiver stores a date.
        PrefUtils.setSyncAlarmDate(app, "");
        send("com.coloros.cloud.action.sync_receiver_alarm_a");
        // One day is 86,400,000 ms. Adding it to now and formatting as yyyy-MM-dd gives tomorrow's
        // local date.
        String tomorrow = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + 86400000L).toString();
        assertTrue(AppHost.waitFor(() -> tomorrow.equals(PrefUtils.getSyncAlarmDate(app))));
    }

    @Test
    public void switchStateAlarmArmsTheNextReport() throws Exception {
        PrefUtils.setSwitchStateRandomAlarmDate(app, "");
        send("com.coloros.cloud.action.download_alarm");
        assertTrue(AppHost.waitFor(() -> !PrefUtils.getSwitchStateRandomAlarmDate(app).isEmpty()));
        // The stored value is parsed as epoch milliseconds.
        long at = Long.parseLong(PrefUtils.getSwitchStateRandomAlarmDate(app));
        // The bounds are strictly after now and before now + 172,800,000 ms, which is two days.
        assertTrue("within the next two days", at > System.currentTimeMillis()
                && at < System.currentTimeMillis() + 2 * 86400000L);
    }

    @Test
    public void firstBootActivationRecordsTheBootTime() throws Exception {
        // Taken before sending, so the stored boot time must be no earlier than this.
        long before = System.currentTimeMillis();
        send("oppo.intent.action.ACTIVATE_STATISTICS");
        assertTrue(CoverPrefUtils.getBootTime(app) >= before);
    }

    private void send(String action) {
        // setPackage confines delivery to this app's receivers.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Runs the queued delivery on the main looper. Work done later is still awaited by the
        // callers.
        AppHost.idle();
    }
}
