/*
 * Checks the "more" screen after setUp has started the server, forgotten the settings hosts,
 * granted permissions, agreed the licence and gone on Wi-Fi. The test reads both entries' titles
 * and clicks each entry in turn. nextStarted() polls for the activity each click starts. The test
 * then checks that each started page's url begins at this server's base url.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" screen: the user agreement and the privacy policy open as web pages of the server's web host. */
@RunWith(RobolectricTestRunner.class)
public class CloudMoreActivityTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        // The urls checked below must start at this server's base url, so any hosts the settings
        // host remembered are forgotten here.
        SettingsHost.forgetHosts();
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        SyncDevice.wifi(app);
        // Clears earlier starts, so nextStarted() sees only the starts from the clicks.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensTheAgreementAndThePrivacyPolicy() throws Exception {
        CloudMoreActivity screen = Robolectric.buildActivity(CloudMoreActivity.class,
                new Intent(app, CloudMoreActivity.class)).setup().get();
        List<String> texts = ScreenTexts.texts(screen);
        assertTrue(texts.contains(app.getString(R.string.cloud_user_term)));
        assertTrue(texts.contains(app.getString(R.string.cloud_privacy_policy)));

        screen.<Preference>findPreferenceByKey("key_user_agreement").performClick();
        Intent agreement = nextStarted();
        SettingsHost.nextTap();
        screen.<Preference>findPreferenceByKey("key_my_privacy").performClick();
        Intent privacy = nextStarted();
        // startsWith, not equals, so each url may carry more text after the page path.
        assertTrue(agreement.getStringExtra("extra_url").startsWith(server.getBaseUrl() + "/useragreement.html"));
        assertTrue(privacy.getStringExtra("extra_url").startsWith(server.getBaseUrl() + "/privacystatement.html"));
    }

    /**
     * Polls until an activity start is recorded and returns it; each call takes one start off the
     * queue.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
