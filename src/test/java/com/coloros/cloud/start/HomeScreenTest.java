package com.coloros.cloud.start;

import android.app.Application;
import android.content.Intent;

import androidx.preference.Preference;

import apphost.AppHost;
import apphost.StartPhone;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.PersistPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app boots through the manifest: the Application it names runs, the launcher opens the home screen, a
 * first-time user agrees to the licence prompt on screen, and the home screen shows a switch for each module whose
 * app the phone has.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        StartPhone.setUp(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bootsAndShowsTheModuleSwitches() throws Exception {
        assertTrue("the manifest names the Application", app instanceof CloudApplication);
        Intent fromSettings = new Intent("com.coloros.intent.action.CLOUD_MAIN").setPackage(app.getPackageName());
        assertEquals(CloudSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(fromSettings, 0).activityInfo.name);
        assertFalse(PersistPrefUtils.isLicenseShown(app));

        CloudSettingsActivity home = AppHost.agreeLicence(app);
        assertTrue(PersistPrefUtils.isLicenseShown(app));
        AppHost.idle();
        for (String key : new String[]{"key_auto_sync_note", "key_auto_sync_calendar", "key_auto_sync_bookmark",
                "key_auto_sync_wifi"}) {
            Preference pref = home.findPreferenceByKey(key);
            assertTrue(key, pref instanceof CloudSwitchPreference && pref.isVisible());
            assertTrue(key + " has a title", pref.getTitle() != null && pref.getTitle().length() > 0);
            // signed out: every module switch shows off
            assertFalse(key, ((CloudSwitchPreference) pref).isChecked());
        }
        for (String key : new String[]{"key_auto_sync_contact", "key_auto_sync_album", "key_my_backup",
                "key_jump_cloud_disk"}) {
            assertNotNull(key, home.findPreferenceByKey(key));
        }
    }
}
