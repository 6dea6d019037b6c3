package com.heytap.statistics;

import android.app.Application;

import com.coloros.cloud.util.CloudUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Usage statistics: an event the app reports is kept in the statistics database until the upload strategy runs
 * (it uploads when the app goes to the background); the upload fetches the server's key and data config first, so
 * the event the server collects reaches it, encrypted under that key.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsEntryTest {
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
    public void eventIsStoredThenUploadedInTheBackground() throws Exception {
        ServicesPart.collectEvent("20", "20_1001_00");
        AppHost.agreeLicence(app);

        CloudUtils.reportPageEntry("stat_enter", "stat_page");
        Thread.sleep(300);
        AppHost.idle();
        assertFalse("kept until the strategy uploads", uploaded());

        // the upload the strategy starts when the app's last activity stops (StatisticsLifecycleCallbacks; its
        // activity count lives as long as the process, so other tests' screens would hold it here)
        StatisticsEntry.startStatistics(app);
        assertTrue(AppHost.waitFor(this::uploaded));
    }

    private boolean uploaded() {
        for (JsonObject event : ServicesPart.statisticsEvents()) {
            JsonObject map = event.getAsJsonObject("map");
            if ("20_1001_00".equals(String.valueOf(event.get("eventID")).replace("\"", ""))
                    && map != null && "\"stat_page\"".equals(String.valueOf(map.get("page_id")))) {
                return true;
            }
        }
        return false;
    }
}
