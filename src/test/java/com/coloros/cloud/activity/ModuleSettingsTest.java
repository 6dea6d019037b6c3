/*
 * Robolectric tests of the contact and note settings screens. setUp starts the server, forgets
 * stored hosts, grants permissions, agrees the licence, switches to Wi-Fi and clears recorded
 * started activities, so nextStarted only sees intents started during the test. The contact test
 * turns the sync switch on, sees the find entry appear and taps it to start the timeline. The note
 * test taps auto-sync offline and then online, and then taps the mobile data entry, reading the
 * note's big-file state after each step.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-module settings screens. Contacts: the switch turns contact sync on and shows the timeline entry, which
 * opens the timeline. Notes: auto-sync
 * turns on with mobile data offered after it, mobile data stores its own state; with no network nothing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleSettingsTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SettingsHost.forgetHosts();
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        SyncDevice.wifi(app);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactSyncSwitchAndTimelineEntry() throws Exception {
        AppHost.signIn(app);
        ContactSettingsActivity screen = Robolectric.buildActivity(ContactSettingsActivity.class,
                new Intent(app, ContactSettingsActivity.class)).setup().get();
        // Before sync is on, the find-contact title is not among the screen's texts.
        assertFalse(ScreenTexts.texts(screen).contains(app.getString(R.string.contact_settings_find_title)));
        TwoStatePreference sync = screen.findPreferenceByKey("key_contact_sync");
        sync.performClick();
        assertTrue(sync.isChecked());
        // The switch shows checked at once, but the stored flag is polled.
        assertTrue(AppHost.waitFor(() -> PrefUtils.isAgentAutoSyncEnabled(app, "contact")));
        assertTrue(ScreenTexts.texts(screen).contains(app.getString(R.string.contact_settings_find_title)));
        // The explicit type argument fixes the generic return type so performClick can be called
        // on it.
        screen.<Preference>findPreferenceByKey("key_find_contact").performClick();
        assertEquals(ContactHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noteAutoSyncAndMobileData() throws Exception {
        AppHost.signIn(app);
        NoteSettingActivity screen = Robolectric.buildActivity(NoteSettingActivity.class,
                new Intent(app, NoteSettingActivity.class)).setup().get();
        TwoStatePreference autoSync = screen.findPreferenceByKey("auto_sync_notes");
        // Offline, the tap must leave the switch unchecked and only show the network-error toast.
        SyncDevice.offline(app);
        autoSync.performClick();
        assertFalse(autoSync.isChecked());
        assertEquals(app.getString(R.string.cloud_network_error), ShadowToast.getTextOfLatestToast());

        SyncDevice.wifi(app);
        SettingsHost.nextTap();
        autoSync.performClick();
        assertTrue(autoSync.isChecked());
        // The note's big-file state reads 2 after auto-sync turns on, and 1 after the mobile data
        // entry is tapped.
        assertEquals(2, CloudUtils.getBigFileAutoSyncState(app, "note"));
        assertTrue(ScreenTexts.texts(screen).contains(app.getString(R.string.settings_ui_note_mobile_data)));

        SettingsHost.nextTap();
        // nextTap is called before this tap too, as before each tap that is expected to take
        // effect.
        screen.<Preference>findPreferenceByKey("allow_gprs").performClick();
        assertEquals(1, CloudUtils.getBigFileAutoSyncState(app, "note"));
    }

    private Intent nextStarted() throws InterruptedException {
        // Polls for the next started intent; the one-element array lets the lambda hand it back.
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
