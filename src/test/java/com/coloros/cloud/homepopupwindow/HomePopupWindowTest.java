/*
 * Each test starts a local cloud server, forgets stored hosts and puts the device on Wi-Fi, and
 * tearDown stops the server. A test registers a cover page and a popup on the server, accepts the
 * licence, then opens CloudSettingsActivity from a launcher intent. The popup counts as shown when
 * a fragment tagged HomePopupWindow exists in the activity's support fragment manager. One test
 * opens the home screen twice to check the popup appears once. The other taps the cover image and
 * looks for the intent carrying the cover's deep link.
 */
package com.coloros.cloud.homepopupwindow;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import apphost.AppHost;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.activity.CloudSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pop-up: a cover the server offers shows over the home screen once, and not again the same day. */
@RunWith(RobolectricTestRunner.class)
public class HomePopupWindowTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SettingsHost.forgetHosts();
        SyncDevice.wifi(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheCoverOnce() throws Exception {
        server.putPage("/cover.html", "cover");
        server.addPopup("cover-1", server.getBaseUrl() + "/cover.html", server.getBaseUrl() + "/offer.html", "1");
        AppHost.agreeLicence(app);

        // The first visit polls until the popup fragment appears.
        CloudSettingsActivity home = openHome();
        assertTrue(AppHost.waitFor(() -> popup(home)));

        CloudSettingsActivity again = openHome();
        // A condition that is never true makes waitFor wait its full time, giving the second home
        // screen the same chance to show a popup before the absence check; its result is ignored.
        AppHost.waitFor(() -> false);
        assertFalse(popup(again));
    }

    @Test
    public void aTapOnADeepLinkCoverOpensItsLink() throws Exception {
        server.putPage("/cover.html", "cover");
        server.addPopup("cover-2", server.getBaseUrl() + "/cover.html", "cloudtest://offer", "3");
        AppHost.agreeLicence(app);

        CloudSettingsActivity home = openHome();
        assertTrue(AppHost.waitFor(() -> popup(home)));
        // Lets the popup's view finish setting up before its image is tapped.
        AppHost.idle();
        home.getSupportFragmentManager().findFragmentByTag("HomePopupWindow").requireView()
                .findViewById(R.id.imgview).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Skips other intents the home screen started, stopping at the one whose data is the
        // cover's link; if none matches, opened ends null and the assertion fails.
        while (opened != null && !Uri.parse("cloudtest://offer").equals(opened.getData())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the cover's link opens", opened);
    }

    private CloudSettingsActivity openHome() {
        // Same launcher intent as a tap on the app icon, restricted to this package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        return Robolectric.buildActivity(CloudSettingsActivity.class, launcher).setup().get();
    }

    private static boolean popup(CloudSettingsActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("HomePopupWindow") != null;
    }
}
