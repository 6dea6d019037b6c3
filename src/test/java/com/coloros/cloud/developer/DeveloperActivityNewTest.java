/*
 * Each test runs against a local cloud server with permissions granted, the licence accepted and
 * the device on Wi-Fi; tearDown stops the server. The single test builds the developer screen from
 * an explicit intent and flips the log switch. It then waits out the screen's tap interval before
 * tapping the mock preference. It follows the started intent into the mock page and checks the
 * app's network check against that page's radio buttons.
 */
package com.coloros.cloud.developer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.preference.Preference;

import apphost.AppHost;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.developer.activity.DevSyncResultMockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screens: the developer log switch turns the app's debug log on; the sync-result mock page, opened
 * from the developer screen, makes the app see no network until it is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityNewTest {
    private Application app;
    /**
     * Started fresh in setUp; tearDown must stop it so the next test can start its own.
     */
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        SyncDevice.wifi(app);
        // Drops intents queued during setup, so the later poll of started activities sees only
        // what the mock preference's tap launched.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logSwitchAndNetworkMock() throws Exception {
        DeveloperActivityNew screen = Robolectric.buildActivity(DeveloperActivityNew.class,
                new Intent(app, DeveloperActivityNew.class)).setup().get();
        // Read before the click so the check holds whatever state an earlier test left behind;
        // false before the tap must read true after it.
        boolean logOn = DeveloperRuntime.devLogEnable;
        screen.<Preference>findPreferenceByKey("key_dev_log_switch").performClick();
        assertEquals(!logOn, DeveloperRuntime.devLogEnable);

        // the developer screen takes one tap in three seconds
        Thread.sleep(3100);
        // Sleeping moves real time and idleFor moves the main looper's clock, so the gap counts as
        // past three seconds on either; the extra 100 ms keeps clear of the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        screen.<Preference>findPreferenceByKey("key_sync_result_state_mock").performClick();
        // A one-slot array lets the lambda keep the intent it polls, since a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll pops the next started intent, so the first non-null one is the one kept.
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        Intent mockPage = started[0];
        assertEquals(DevSyncResultMockActivity.class.getName(), mockPage.getComponent().getClassName());
        // Built from the very intent the developer screen sent, so the page starts as it would
        // from that tap.
        DevSyncResultMockActivity mock = Robolectric.buildActivity(DevSyncResultMockActivity.class, mockPage)
                .setup().get();
        ((RadioButton) mock.findViewById(R.id.dev_state_no_connect)).performClick();
        // With no_connect chosen the check reports false even though setUp put the device on
        // Wi-Fi.
        assertFalse(com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(app));
        ((RadioButton) mock.findViewById(R.id.dev_state_reset)).performClick();
        // Reset lets the Wi-Fi set up in setUp count as connected again.
        assertTrue(com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(app));
    }
}
