/*
 * Signs in, then sends two package-scoped broadcasts in order: SET stores the contact module's
 * switch, and GET asks for it back. The GET carries a CloudSdkRequest wrapping a Messenger whose
 * main-looper handler captures the reply Bundle. The GET must follow the SET, because the reply is
 * expected to report the switch as on.
 */
package com.coloros.cloud.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.sdk.base.CloudSdkRequest;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Another app sets a module switch by broadcast (the stored switch changes), then asks for it and gets the
 * state back over its Messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCloudInfoReceiverTest {
    /**
     * Set in setUp; server is stopped in tearDown.
     */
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
    public void setThenGetModuleSwitchByBroadcast() throws Exception {
        // Starts off, so the later true shows the broadcast changed the stored switch.
        assertFalse(PrefUtils.isAgentAutoSyncEnabled(app, "contact"));
        app.sendBroadcast(new Intent("oppo.cloud.action.SET_MODULE_SWITCH_STATE").setPackage(app.getPackageName())
                .putExtra("key_cloud_current_module_name", "contact")
                .putExtra("key_cloud_module_switch_state", true));
        assertTrue("the stored switch is on",
                AppHost.waitFor(() -> PrefUtils.isAgentAutoSyncEnabled(app, "contact")));

        // A one-element array lets the handler lambda hand the reply back to the test.
        Bundle[] reply = new Bundle[1];
        // The handler runs on the main looper; returning true marks the message as handled.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            reply[0] = msg.getData();
            return true;
        }));
        // The request carries the Messenger, an id and the caller's package, plus the module name
        // to query.
        app.sendBroadcast(new Intent("oppo.cloud.action.GET_MODULE_SWITCH_STATE").setPackage(app.getPackageName())
                .putExtra("key_cloud_info_request", new CloudSdkRequest(messenger, "req1", "com.android.contacts"))
                .putExtra("key_cloud_current_module_name", "contact"));
        assertTrue("the app answers", AppHost.waitFor(() -> reply[0] != null));
        // The reply reports the same switch state that the SET broadcast stored.
        assertTrue(reply[0].getBoolean("key_cloud_module_switch_state"));
    }
}
