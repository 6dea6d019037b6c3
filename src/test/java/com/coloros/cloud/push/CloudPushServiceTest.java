package com.coloros.cloud.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import apphost.AppHost;
import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;
import pushapp.PushAppStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as the push app delivers them (it starts the app's push service with the Base64-encoded message):
 * a template push has the app fetch the template's content from the cloud and show it as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPushServiceTest {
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
    public void templatePushBecomesNotification() throws Exception {
        ServicesPart.putPushTemplate("space_offer", "More space", "Get 50 GB today", "cloud://space");
        deliver(app, "{\"op\":\"pushWithTemplate\",\"content\":{\"templateCode\":\"space_offer\",\"timeStamp\":\"1700000000\"}}");

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(AppHost.waitFor(() -> notifications.getAllNotifications().stream().anyMatch(
                n -> "More space".equals(n.extras.getString(Notification.EXTRA_TITLE)))));
        Notification shown = notifications.getAllNotifications().stream().filter(
                n -> "More space".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Get 50 GB today", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The push app's delivery: the service start it asks for, run as the host runs it. */
    public static void deliver(Application app, String content) {
        PushAppStandIn.sendTransmitMessage(app, content);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !PushAppStandIn.ACTION_MCS_MESSAGE.equals(started.getAction())) {
            // other services the app started meanwhile
        }
        Robolectric.buildService(CloudPushService.class, started).create().startCommand(0, 1);
    }
}
