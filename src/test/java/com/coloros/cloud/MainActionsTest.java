/*
 * Starts Main as another part of the system would, with one action per test, then polls what that
 * action leaves behind: stored preferences, the next started activity or the gallery's attributes.
 * Each test runs against a fresh local server and a signed-in account from setUp, and tearDown
 * stops that server. The start helper builds the service, waits until its background start-up has
 * given it a sync manager, and only then delivers the start command and runs the main looper's
 * pending work.
 */
package com.coloros.cloud;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import accountapp.AccountAppStandIn;
import apphost.AppHost;
import apphost.GalleryFaces;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main's actions that other parts of the system start it with (alarms, the module settings entry, the gallery's
 * switches): each reaches its task and leaves its mark (the alarms it arms, the screen it
 * opens, the switch it stores).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server AppHost starts here is the one tearDown stops, so each test talks only to its
        // own server.
        server = AppHost.start(app);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void awakeSyncArmsTomorrowsSyncAlarms() throws Exception {
        // Cleared first, so the wait below passes only once this action writes a date, not on one
        // left by an earlier test.
        PrefUtils.setSyncAlarmDate(app, "");
        start("com.coloros.intent.action.awake_sync");
        // 86,400,000 ms is one day, so this is the date a day from now in the yyyy-MM-dd form the
        // preference is compared in.
        String tomorrow = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + 86400000L).toString();
        assertTrue("the next sync day is stored", AppHost.waitFor(() -> tomorrow.equals(PrefUtils.getSyncAlarmDate(app))));
    }

    @Test
    public void repeatTaskArmsTheNextRun() throws Exception {
        // Emptied so that the non-empty wait below proves this action wrote a new value.
        PrefUtils.putString(app, PrefUtils.KEY_RANDOM_ALARM_DATE, "");
        start("com.heytap.intent.action.cloud.repeat_task");
        assertTrue(AppHost.waitFor(() -> !PrefUtils.getString(app, PrefUtils.KEY_RANDOM_ALARM_DATE, "").isEmpty()));
        // The stored value is read as a millisecond timestamp, so Long.parseLong fails the test if
        // anything else was written.
        long at = Long.parseLong(PrefUtils.getString(app, PrefUtils.KEY_RANDOM_ALARM_DATE, ""));
        // 2 * 86400000L is 172,800,000 ms; the check admits any time after now and before two days
        // from now.
        assertTrue("the next run is one to two days ahead", at > System.currentTimeMillis()
                && at < System.currentTimeMillis() + 2 * 86400000L);
    }

    @Test
    public void moduleSettingOpensTheHomeScreenForTheModule() throws Exception {
        start(new Intent("com.coloros.cloud.action.MODULE_SETTING").putExtra("module", "contacts"));
        // Pops the first activity started since the start call; the module setting action is
        // expected to open the home screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CloudSettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The "contacts" module extra arrives at the home screen as the contacts app's package in
        // enter_from.
        assertEquals("com.android.contacts", opened.getStringExtra("enter_from"));
    }

    @Test
    public void galleryShareSwitchTurnsTheSharedAlbumSyncOn() throws Exception {
        Bundle change = new Bundle();
        change.putString("sharedpreference_key", "key_gallery_share");
        change.putBoolean("switch_state", true);
        start(new Intent("com.coloros.cloud.action.gallery_switch_changed").putExtra("gallery_switch_bundle", change));
        assertTrue(AppHost.waitFor(() -> PrefUtils.isAgentAutoSyncEnabled(app, "album_share")));
    }

    @Test
    public void loginAccountShowsTheAccountAppsSignInPage() throws Exception {
        AccountAppStandIn.signOut(app, false);
        start("com.coloros.intent.action.cloud.login_account");
        Intent[] page = new Intent[1];
        // Each poll pops one started activity and keeps it in the array; one that is not the
        // sign-in page is dropped, and the next poll looks at the next one.
        assertTrue(AppHost.waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null
                && AccountAppStandIn.ACTION_SIGN_IN.equals(page[0].getAction())));
        AccountAppStandIn.cancelSignIn();
    }

    @Test
    public void groupResumeClearsTheGallerysLeftoverClusterStates() throws Exception {
        GalleryFaces gallery = GalleryFaces.install();
        gallery.putAttr("response_group_state", "result");
        gallery.putAttr("request_group_state", "ready");
        start("oppo.intent.action.gallery3d.HANDLE_GROUP_RESUME");
        // Both leftover states, "result" and "ready", must end up "invalid".
        assertTrue(AppHost.waitFor(() -> "invalid".equals(gallery.attr("response_group_state"))
                && "invalid".equals(gallery.attr("request_group_state"))));
    }

    private Main start(String action) throws InterruptedException {
        return start(new Intent(action));
    }

    /** Starts Main with the intent as the system does: create, then the start command. */
    private Main start(Intent intent) throws InterruptedException {
        // Makes the intent explicit, so Robolectric builds Main for it.
        intent.setClass(app, Main.class);
        Main main = Robolectric.buildService(Main.class, intent).create().get();
        // The sync manager arrives from background start-up, so the start command is sent only
        // after it is set.
        assertTrue(AppHost.waitFor(() -> main.syncManager != null));
        main.onStartCommand(intent, 0, 1);
        AppHost.idle();
        return main;
    }
}
