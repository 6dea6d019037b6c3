package com.coloros.cloud.account;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.TextUtils;

import accountapp.AccountAppInstaller;
import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.activity.CloudSettingsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in state through the app's own AccountUtils, answered by the account app stand-in:
 * signed out by default; startLogin has the account app show its sign-in page and runs the task
 * once the user signs in; an expired session asks for the sign-in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInStateTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountAppInstaller.install(app);
        AccountAppStandIn.signOut(app, false);
    }

    @Test
    public void signInThroughTheAccountApp() throws Exception {
        assertFalse(AccountUtils.isLogin(app));
        assertTrue(TextUtils.isEmpty(AccountUtils.getToken(app)));

        AtomicBoolean afterLogin = new AtomicBoolean();
        AccountUtils.startLogin(app, () -> afterLogin.set(true));
        Intent page = nextStartedActivity();
        assertNotNull("the account app shows its sign-in page", page);
        assertEquals(AccountAppStandIn.ACTION_SIGN_IN, page.getAction());
        assertFalse(afterLogin.get());

        String token = AccountAppStandIn.signIn(app, "tester");
        assertTrue("the task runs after the sign-in", AppHost.waitFor(afterLogin::get));
        assertTrue(AccountUtils.isLogin(app));
        assertEquals(token, AccountUtils.getToken(app));
        assertEquals("tester", AccountUtils.getUserName(app));

        // the server refused the token: the account app asks for the sign-in again
        AccountAppStandIn.expire();
        AccountUtils.reqReSignin(app);
        page = nextStartedActivity();
        assertNotNull(page);
        assertEquals(AccountAppStandIn.ACTION_SIGN_IN, page.getAction());
        AccountAppStandIn.cancelSignIn();

        AccountAppStandIn.signOut(app, false);
        assertFalse(AccountUtils.isLogin(app));
    }

    @Test
    public void leavingTheSignInPageRunsNoTask() throws Exception {
        AtomicBoolean afterLogin = new AtomicBoolean();
        AccountUtils.startLogin(app, () -> afterLogin.set(true));
        assertNotNull(nextStartedActivity());
        AccountAppStandIn.cancelSignIn();
        for (int i = 0; i < 20; i++) {
            // the account app's "no account" answer comes back
            AppHost.idle();
            Thread.sleep(50);
        }
        assertFalse(afterLogin.get());
        assertFalse(AccountUtils.isLogin(app));
    }

    @Test
    public void homeSpaceQueryCarriesTokenAndAsksReSigninWhenRefused() throws Exception {
        LocalCloudServer server = AppHost.start(app);
        try {
            AppHost.signIn(app);
            SyncDevice.grantPermissions(app);
            CloudSettingsActivity home = AppHost.agreeLicence(app);
            // the home screen's space query reached the server with the token: the chart shows the account's quota
            assertTrue(AppHost.waitFor(() -> String.valueOf(spaceInfo(home)).contains("5")));
            drainStartedActivities();

            // the server refuses the expired token: the home screen's next query asks for the sign-in again
            AccountAppStandIn.expire();
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            host.callActivityOnPause(home);
            host.callActivityOnResume(home);
            Intent page = nextStartedActivity();
            assertNotNull("the account app shows its sign-in page", page);
            assertEquals(AccountAppStandIn.ACTION_SIGN_IN, page.getAction());
            AccountAppStandIn.cancelSignIn();
        } finally {
            server.stop();
        }
    }

    private static String spaceInfo(CloudSettingsActivity home) {
        try {
            java.lang.reflect.Field preference = CloudSettingsActivity.class.getDeclaredField("spacePreference");
            preference.setAccessible(true);
            Object space = preference.get(home);
            java.lang.reflect.Field info = space.getClass().getDeclaredField("spaceInfo");
            info.setAccessible(true);
            return (String) info.get(space);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void drainStartedActivities() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the home opened on its own
        }
    }

    private Intent nextStartedActivity() throws InterruptedException {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }
}
