/*
 * Tests the device backups screen against a settings server that setUp starts with a signed-in
 * account. open() builds a fresh screen each time and waits for its background sign-in check
 * before returning it. The first test seeds one phone backup and turns the backup switch on while
 * offline. It checks that a screen opened offline never shows the phone, then opens one on Wi-Fi
 * and checks the detail intent that the phone's row starts. The other tests count toolbar taps in
 * developer mode and check that destroying the screen closes its loading dialog.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.developer.DeveloperActivityNew;
import com.coloros.cloud.preference.CloudDeviceInfoPreference;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device backups screen: turning cloud backup on lists the phones whose backups the server holds, and a phone's
 * row opens its backup detail; with no network the list isn't asked for. In developer mode, ten taps on the toolbar
 * open the developer screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BackupSettingsActivityNewTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheBackedUpPhonesAndOpensOne() throws Exception {
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "note", "{\"title\":\"shopping\"}");
        SyncDevice.offline(app);
        // A click toggles a two-state preference, so the switch is clicked only when it is off; a
        // click on an already-on switch would turn it off.
        TwoStatePreference backup = open().findPreferenceByKey("key_cloud_backup");
        if (!backup.isChecked()) {
            backup.performClick();
        }
        // The switch's effect is waited for in the stored preference, not in the view.
        assertTrue(AppHost.waitFor(() -> PrefUtils.isTimingBackupEnabled(app)));
        // with no network the list isn't asked for
        BackupSettingsActivityNew offline = open();
        // This wait never succeeds and its result is not asserted; it only gives the offline
        // screen the full wait before the negative check.
        AppHost.waitFor(() -> false);
        assertFalse(ScreenTexts.texts(offline).contains("Blue Phone"));

        SyncDevice.wifi(app);
        BackupSettingsActivityNew screen = open();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(screen).contains("Blue Phone")));
        // Clears earlier starts, so the next started activity is the one the row click starts.
        shadowOf(app).clearNextStartedActivities();
        device(screen).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BackupDetailActivity.class.getName(), detail.getComponent().getClassName());
        GetUserDeviceResponse.DeviceEntity entity =
                (GetUserDeviceResponse.DeviceEntity) detail.getSerializableExtra("extra_backup_data");
        assertEquals("PHONE-2", entity.getDeviceSn());
        // The first backup item's title is the "note" module seeded above.
        assertEquals("note", entity.getBackupList().get(0).title);
    }

    @Test
    public void tenTapsOnTheToolbarOpenTheDeveloperScreen() throws Exception {
        // Developer mode is the system setting "ocloud_developer_mode" set to 1.
        Settings.System.putInt(app.getContentResolver(), "ocloud_developer_mode", 1);
        View toolbar = open().findViewById(R.id.action_bar);
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < 9; i++) {
            toolbar.performClick();
        }
        // Nine taps start nothing; the tenth, below, opens the developer screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        toolbar.performClick();
        assertEquals(DeveloperActivityNew.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheScreenClosesItsLoadingDialog() throws Exception {
        ActivityController<BackupSettingsActivityNew> screen = Robolectric.buildActivity(BackupSettingsActivityNew.class,
                new Intent(app, BackupSettingsActivityNew.class)).setup();
        // The same sign-in wait as in open(), so the dialog is shown only after the screen has
        // settled.
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen.get(), "loggedIn")));
        screen.get().showLoadingDialog(false, 0);
        Dialog loading = screen.get().getLoadingDialog();
        assertTrue(loading.isShowing());
        // Runs the lifecycle down to destroy, after which the dialog must no longer be showing.
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /**
     * Builds and sets up a new screen instance, and returns it only after its loggedIn field turns
     * true.
     */
    private BackupSettingsActivityNew open() throws InterruptedException {
        BackupSettingsActivityNew screen = Robolectric.buildActivity(BackupSettingsActivityNew.class,
                new Intent(app, BackupSettingsActivityNew.class)).setup().get();
        // the screen checks the sign-in in the background before it takes the switch
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen, "loggedIn")));
        return screen;
    }

    /**
     * Returns the first CloudDeviceInfoPreference among the category's direct children and skips
     * rows of any other kind; if there is none, the test fails with an AssertionError.
     */
    private static CloudDeviceInfoPreference device(BackupSettingsActivityNew screen) {
        PreferenceGroup list = screen.<PreferenceGroup>findPreferenceByKey("key_device_backup_info_category");
        for (int i = 0; i < list.getPreferenceCount(); i++) {
            Preference row = list.getPreference(i);
            if (row instanceof CloudDeviceInfoPreference) {
                return (CloudDeviceInfoPreference) row;
            }
        }
        throw new AssertionError("no device row");
    }
}
