package com.coloros.cloud.activity;

import android.app.Application;
import android.content.Intent;

import androidx.preference.Preference;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.webext.CloudWebExtActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage screen: the space each module takes on the server and the account's plan; buying space opens the pay
 * page of the server's pay host (where the pay stand-in answers), and with no network the purchase isn't started.
 * The family-sharing row shows once the account shares its space, and opens the server's family page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StorageSettingsActivityNewTest {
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
    public void showsTheSpacePerModuleAndBuysThroughThePayPage() throws Exception {
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "note", "{\"title\":\"shopping\"}");
        StorageSettingsActivityNew screen = Robolectric.buildActivity(StorageSettingsActivityNew.class,
                new Intent(app, StorageSettingsActivityNew.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(screen).contains("note")));
        assertTrue(ScreenTexts.texts(screen).contains("1 MB of 5 GB used"));
        assertTrue(ScreenTexts.texts(screen).contains("5 GB plan, monthly"));

        SyncDevice.offline(app);
        Preference buy = screen.findPreferenceByKey("key_buy_space");
        buy.performClick();
        assertEquals(app.getString(R.string.cloud_no_available_network), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        SyncDevice.wifi(app);
        buy.performClick();
        Intent[] pay = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (pay[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(CloudWebExtActivity.class.getName(), pay[0].getComponent().getClassName());
        assertTrue(pay[0].getStringExtra("extra_url").startsWith(server.getBaseUrl() + "/pay?"));
    }

    @Test
    public void familySharingRowOnceTheAccountSharesItsSpace() throws Exception {
        StorageSettingsActivityNew alone = open();
        assertFalse(ScreenTexts.texts(alone).contains(app.getString(R.string.family_share_space_manager_title)));

        // another phone of the account shares its space with the family
        SettingsHost.call(server, "/newspace/v1/share/createGroup", token);
        StorageSettingsActivityNew screen = open();
        assertTrue(ScreenTexts.texts(screen).contains(app.getString(R.string.family_share_space_manager_title)));
        shadowOf(app).clearNextStartedActivities();
        screen.<Preference>findPreferenceByKey("key_family_share_space").performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertTrue(page.getStringExtra("extra_url").startsWith(server.getBaseUrl() + "/familyshare.html?"));
    }

    /** Opens the screen and waits until it shows the server's answer (space and family sharing come together). */
    private StorageSettingsActivityNew open() throws InterruptedException {
        StorageSettingsActivityNew screen = Robolectric.buildActivity(StorageSettingsActivityNew.class,
                new Intent(app, StorageSettingsActivityNew.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, "GB used")));
        return screen;
    }
}
