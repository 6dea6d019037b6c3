package com.coloros.cloud.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.sdk.base.CloudJumpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deep-link router: an action or a pageType/pageId link reaches its screen; a page that needs the account asks
 * a signed-out user to sign in first, and a link without a pageType opens nothing. The SDK's htcloud links reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRouteActivityTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        // The user is signed out, so a link with needLogin=true leads to sign-in instead of its
        // page.
        AccountAppStandIn.signOut(app, false);
        // Clears earlier starts, so route() returns only what the router starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void routesActionsAndPageLinks() throws Exception {
        // The NOTE_SETTING action with enter_path "setting" must open note settings with preview
        // mode on.
        Intent note = route(new Intent("com.coloros.cloud.action.NOTE_SETTING").putExtra("enter_path", "setting"));
        assertEquals(NoteSettingActivity.class.getName(), note.getComponent().getClassName());
        assertTrue(note.getBooleanExtra("extra_preview_mode", false));

        Intent contacts = route(link("pageType=2&pageId=7"));
        assertEquals(ContactSettingsActivity.class.getName(), contacts.getComponent().getClassName());

        // This has the same pageType and the same pageId 3 as the link below, but with
        // needLogin=true a signed-out user gets the sign-in action instead.
        Intent signIn = route(link("pageType=2&pageId=3&needLogin=true"));
        assertEquals(AccountAppStandIn.ACTION_SIGN_IN, signIn.getAction());
        // Ends the sign-in started above before the next link is tried.
        AccountAppStandIn.cancelSignIn();

        // A link with no pageType is routed here directly, because route() would fail while it
        // waits for a start.
        Robolectric.buildActivity(CloudRouteActivity.class, link("pageId=3")).setup();
        // This wait never succeeds and its result is not asserted; it gives the router the full
        // wait before the check that nothing started.
        AppHost.waitFor(() -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSdksLinkOpensItsPage() throws Exception {
        // another app's screen calls the SDK; the phone finds the app that takes the link
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, a start whose intent matches no activity throws, so the SDK's
        // start must resolve.
        shadowOf(app).checkActivities(true);
        assertTrue(CloudJumpHelper.jumpByScheme(caller, "note"));
        Intent view = shadowOf(app).getNextStartedActivity();
        // The SDK's intent resolves to this app's router.
        assertEquals(CloudRouteActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Intent guide = route(view);
        // The "note" scheme leads to the module switch guide, with "note" passed as its module.
        assertEquals(CloudModuleSwitchGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("note", guide.getStringExtra("module"));
    }

    private Intent link(String query) {
        return new Intent(app, CloudRouteActivity.class).setData(Uri.parse("cloud://route?" + query));
    }

    private Intent route(Intent intent) throws InterruptedException {
        // The intent is pinned to this app's package before the router gets it.
        Robolectric.buildActivity(CloudRouteActivity.class, intent.setPackage(app.getPackageName())).setup();
        Intent[] started = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
