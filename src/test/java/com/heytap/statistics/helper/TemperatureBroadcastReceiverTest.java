/*
 * Finds the TemperatureBroadcastReceiver the app registered at start-up and reads the action it
 * listens for from its filter. Events go to the local server that setUp starts. A broadcast with
 * temperature 40 is sent first; a reported page entry then must not reach the server, and the
 * upload thread must log a refusal. A broadcast with 30 follows, and a second upload run delivers
 * the event. Debug logging is switched on before the broadcasts so the refusal line reaches
 * ShadowLog.
 */
package com.heytap.statistics.helper;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;

import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import com.coloros.cloud.util.CloudUtils;
import com.google.gson.JsonObject;
import com.heytap.statistics.StatisticsEntry;
import com.heytap.statistics.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device temperature the statistics SDK listens for (registered at the app's start under the actions the code
 * builds): while the device is hot the uploads are refused and the events wait; once it cools they go up.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureBroadcastReceiverTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hotDeviceHoldsUploadsUntilItCools() throws Exception {
        ServicesPart.collectEvent("20", "20_1001_00");
        AppHost.agreeLicence(app);
        // A one-element array lets the polling lambda keep the wrapper it finds.
        ShadowApplication.Wrapper[] receiver = new ShadowApplication.Wrapper[1];
        assertTrue("registered at the app's start", AppHost.waitFor(() -> {
            // Scans every registered receiver and keeps the last one of the temperature type.
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.broadcastReceiver instanceof TemperatureBroadcastReceiver) {
                    receiver[0] = w;
                }
            }
            return receiver[0] != null;
        }));
        // Uses the action from the receiver's own filter, so the test follows whatever action the
        // code builds.
        String action = receiver[0].intentFilter.getAction(0);
        Logger.setDebugEnabled(true);

        // Temperature 40 counts as hot here, so the next upload should be refused.
        app.sendBroadcast(new Intent(action).putExtra("currenttemperature", 40));
        AppHost.idle();
        CloudUtils.reportPageEntry("stat_enter", "stat_page");
        StatisticsEntry.startStatistics(app);
        // Waits for the upload thread's log line containing "danger", which shows the upload was
        // refused rather than still pending.
        assertTrue("the upload is refused", AppHost.waitFor(() -> ShadowLog.getLogsForTag("Stat.UploadThread")
                .stream().anyMatch(l -> l.msg.contains("danger"))));
        assertFalse(uploaded());

        // Temperature 30 counts as cool, so the waiting event may go up.
        app.sendBroadcast(new Intent(action).putExtra("currenttemperature", 30));
        AppHost.idle();
        // Starts the upload again; the event reported while the device was hot should now reach
        // the server.
        StatisticsEntry.startStatistics(app);
        assertTrue(AppHost.waitFor(this::uploaded));
    }

    /**
     * Looks for any event on the server whose page_id is stat_page.
     */
    private boolean uploaded() {
        for (JsonObject event : ServicesPart.statisticsEvents()) {
            JsonObject map = event.getAsJsonObject("map");
            // The quoted form is compared because the JSON element's string form keeps the quotes
            // of a string value.
            if (map != null && "\"stat_page\"".equals(String.valueOf(map.get("page_id")))) {
                return true;
            }
        }
        return false;
    }
}
