package com.coloros.cloud.push;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import static org.junit.Assert.assertTrue;

/**
 * A log upload push for this app, as the push app delivers it (see CloudPushServiceTest), has the app send its log
 * files of the asked time range. A class of its own: the app's log service lives as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadPushTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logUploadPushSendsLogs() throws Exception {
        long now = System.currentTimeMillis();
        CloudPushServiceTest.deliver(app, "{\"action\":\"enable_log_upload\",\"content\":{\"tracePkg\":\"" + app.getPackageName()
                + "\",\"traceId\":\"trace-7\",\"beginTime\":\"" + (now - 3600000L) + "\",\"endTime\":\""
                + (now + 3600000L) + "\",\"force\":\"1\"}}");
        assertTrue(AppHost.waitFor(() -> ServicesPart.logUploads().containsKey("trace-7")));
        assertTrue("the log pack", ServicesPart.logUploads().get("trace-7") > 0);
    }
}
