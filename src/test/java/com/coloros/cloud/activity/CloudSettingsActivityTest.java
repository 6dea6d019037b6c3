/*
 * Robolectric tests of the cloud settings home screen, each run against a LocalCloudServer that
 * setUp starts through AppHost and tearDown stops, with StartPhone.setUp applied before any test
 * body. The first test goes from resolving the launch action in the manifest, through sign-in and
 * licence agreement, to tapping a module row and reading the stored sync state. The second
 * launches the screen again after agreement and inspects every dialog shown. The third expires the
 * session before the screen opens and polls for the space card. rowOf turns a preference key into
 * the row view that the tap needs.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.StartPhone;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app boots through the manifest and the launcher opens the home screen; a first-time user agrees to the
 * licence prompt on screen, sees a switch for each module whose app the phone has, and a tap on a module's row
 * turns its sync on. Once agreed, a later opening doesn't ask again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CloudSettingsActivityTest {
    private Application app;
    /**
     * Kept per test so tearDown can stop the server that this test's setUp started.
     */
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        StartPhone.setUp(app);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test body fails, so a failed test still stops its
        // server.
        server.stop();
    }

    @Test
    public void firstStartShowsTheModuleSwitchesAndATapTurnsOneOn() throws Exception {
        assertTrue("the manifest names the Application", app instanceof CloudApplication);
        // The intent is limited to the app's own package, so resolution can only find an activity
        // declared in this package's manifest.
        Intent fromSettings = new Intent("com.coloros.intent.action.CLOUD_MAIN").setPackage(app.getPackageName());
        assertEquals(CloudSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(fromSettings, 0).activityInfo.name);
        // The licence flag starts false; agreeLicence is expected to set it, as the check right
        // after it confirms.
        assertFalse(PersistPrefUtils.isLicenseShown(app));

        AppHost.signIn(app);
        CloudSettingsActivity home = AppHost.agreeLicence(app);
        assertTrue(PersistPrefUtils.isLicenseShown(app));
        // Each of these four keys must be a visible CloudSwitchPreference with a non-empty title
        // and must start unchecked.
        for (String key : new String[]{"key_auto_sync_note", "key_auto_sync_calendar", "key_auto_sync_bookmark",
                "key_auto_sync_wifi"}) {
            Preference pref = home.findPreferenceByKey(key);
            assertTrue(key, pref instanceof CloudSwitchPreference && pref.isVisible());
            assertTrue(key + " has a title", pref.getTitle() != null && pref.getTitle().length() > 0);
            assertFalse(key + " starts off", ((CloudSwitchPreference) pref).isChecked());
        }
        // These keys only have to exist in the preference tree; their visibility and state are not
        // checked.
        for (String key : new String[]{"key_auto_sync_contact", "key_auto_sync_album", "key_my_backup",
                "key_jump_cloud_disk"}) {
            assertNotNull(key, home.findPreferenceByKey(key));
        }

        // The row is tapped only once mIsLoggedIn reads true, so the click acts on a signed-in
        // screen.
        assertTrue(AppHost.waitFor(() -> home.mIsLoggedIn));
        View row = rowOf(home, "key_auto_sync_note");
        Checkable rowSwitch = row.findViewById(com.heytap.nearx.uikit.R.id.switchWidget);
        assertFalse("the row shows its switch, off", rowSwitch.isChecked());
        // Clicking the row view, rather than the preference object, sends the tap through the
        // list's own click handling.
        row.performClick();
        // Both the widget in the row and the preference behind it must read checked.
        assertTrue("the switch shows on", rowSwitch.isChecked()
                && ((CloudSwitchPreference) home.findPreferenceByKey("key_auto_sync_note")).isChecked());
        // Polled rather than read once, so a stored value that lands after the click returns still
        // passes.
        assertTrue("the module's sync is stored on", AppHost.waitFor(() -> PrefUtils.isAgentAutoSyncEnabled(app, "note")));
    }

    @Test
    public void theLicencePromptStaysAwayOnceAgreed() throws Exception {
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        // A second launch through the launcher intent, made after agreeLicence has already run.
        Robolectric.buildActivity(CloudSettingsActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        AppHost.idle();
        // Every dialog shown so far is checked, and any one still showing fails the test; with no
        // dialogs the loop passes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no prompt on a later opening", dialog.isShowing());
        }
    }

    /** When the cloud refuses an expired session, the space card offers a tap that verifies the account again. */
    @Test
    public void spaceCardOffersToVerifyTheAccountOnceTheSessionExpired() throws Exception {
        SyncDevice.grantPermissions(app);
        AppHost.signIn(app);
        // The session is expired after sign-in and before the home screen is opened.
        AccountAppStandIn.expire();
        CloudSettingsActivity home = AppHost.agreeLicence(app);
        // The card must exist in the list, be visible and carry a click listener.
        assertTrue(AppHost.waitFor(() -> {
            View card = home.getListView().findViewById(R.id.empty_text);
            return card != null && card.getVisibility() == View.VISIBLE && card.hasOnClickListeners();
        }));
    }

    /** The row that the list shows for the preference. */
    private static View rowOf(CloudSettingsActivity home, String key) {
        // Only rows currently attached as children of the list are searched, so a row not laid out
        // ends in the AssertionError below.
        RecyclerView list = home.getListView();
        Preference pref = home.findPreferenceByKey(key);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            // Rows are matched by title text, so if two preferences share a title the first
            // attached row is returned.
            if (title != null && title.getText().toString().equals(pref.getTitle().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}
