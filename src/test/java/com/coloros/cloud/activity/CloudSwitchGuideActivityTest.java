/*
 * Robolectric tests of the all-modules guide and the one-module guide. setUp starts the server,
 * forgets stored hosts, grants permissions, agrees the licence, signs out, switches to Wi-Fi and
 * clears the record of started activities, so each test starts signed out with no leftover started
 * intents. Each test calls SettingsHost.nextTap before every button click, changes sign-in or
 * permission state, and taps again. It then checks whether the guide is finishing and whether the
 * matching PrefUtils flag turns on.
 */
package com.coloros.cloud.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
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
 * The first-run guides: "turn on all" signs a signed-out user in first, and for a signed-in user turns on the
 * device backup and closes; the one-module guide (module extra) names its module and turns its sync on, but not
 * while the phone's permissions are missing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSwitchGuideActivityTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SettingsHost.forgetHosts();
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        AccountAppStandIn.signOut(app, false);
        SyncDevice.wifi(app);
        // Clearing here means the first getNextStartedActivity in a test can only return an intent
        // started during that test.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void turnOnAllSignsInFirst() throws Exception {
        CloudSwitchGuideActivity guide = Robolectric.buildActivity(CloudSwitchGuideActivity.class,
                new Intent(app, CloudSwitchGuideActivity.class)).setup().get();
        SettingsHost.nextTap();
        guide.findViewById(R.id.btn_open_all).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(AccountAppStandIn.ACTION_SIGN_IN, started[0].getAction());
        // While signed out, the tap starts sign-in and leaves the guide open.
        assertFalse(guide.isFinishing());
        AccountAppStandIn.cancelSignIn();

        // After signing in, the same button finishes the guide at once, while the backup flag is
        // polled.
        AppHost.signIn(app);
        SettingsHost.nextTap();
        guide.findViewById(R.id.btn_open_all).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppHost.waitFor(() -> PrefUtils.isTimingBackupEnabled(app)));
    }

    @Test
    public void oneModuleGuideTurnsItsModuleOn() throws Exception {
        AppHost.signIn(app);
        // The module extra "contact" selects the contacts title, which fills the guide's title
        // format string.
        Intent intent = new Intent(app, CloudModuleSwitchGuideActivity.class).putExtra("module", "contact");
        CloudModuleSwitchGuideActivity guide = Robolectric.buildActivity(CloudModuleSwitchGuideActivity.class, intent)
                .setup().get();
        TextView title = guide.findViewById(R.id.cloud_switch_guide_title);
        assertEquals(app.getString(R.string.cloud_switch_guide_title, app.getString(R.string.cloud_contacts_title)),
                title.getText().toString());

        // With both permissions denied, the tap leaves the guide open; permissions are granted
        // again before the second tap.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        SettingsHost.nextTap();
        guide.findViewById(R.id.cloud_module_switch_enter_btn).performClick();
        assertFalse(guide.isFinishing());

        SyncDevice.grantPermissions(app);
        SettingsHost.nextTap();
        guide.findViewById(R.id.cloud_module_switch_enter_btn).performClick();
        assertTrue(guide.isFinishing());
        // The contact sync flag is polled, since it may be stored after the guide has begun
        // finishing.
        assertTrue(AppHost.waitFor(() -> PrefUtils.isAgentAutoSyncEnabled(app, "contact")));
    }
}
