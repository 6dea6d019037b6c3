/*
 * Drives the permission prompt in a Robolectric application backed by a local cloud server. setUp
 * grants the device's permissions, withdraws the four in ASKED, agrees to the licence, signs out
 * and consumes the request the home screen starts, so later checks see only the prompt's own
 * launches. Each test opens the prompt through open, which checks that its request names exactly
 * ASKED in that order. It then hands the prompt a result with request code 1001 and reads what was
 * started afterwards through nextStarted.
 */
package com.coloros.cloud.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission prompt, opened as Main opens it to sign in once the phone's permissions are granted: it asks the
 * system for the missing ones; granted, it shows the account app's sign-in page and closes; denied for good, it
 * names the denied permissions and closes on "cancel".
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    /**
     * Order matters: open compares the request's names with this array as lists, so the prompt
     * must ask in exactly this order.
     */
    private static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        // Withdrawn after the blanket grant, so these four are the only ones missing when the
        // licence is agreed to.
        shadowOf(app).denyPermissions(ASKED);
        AppHost.agreeLicence(app);
        AccountAppStandIn.signOut(app, false);
        // the home screen asks for them once the licence is agreed to
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // Drops anything else start-up queued, so the first intent nextStarted finds in open is
        // the prompt's own request.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void grantedSignsInAndCloses() throws Exception {
        PermissionRequestActivity prompt = open();
        // Granted in the shadow before the callback, so the package manager agrees with the grants
        // the result array reports.
        shadowOf(app).grantPermissions(ASKED);
        prompt.onRequestPermissionsResult(1001, ASKED, new int[] {PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(prompt.isFinishing());
        assertEquals(AccountAppStandIn.ACTION_SIGN_IN, nextStarted().getAction());
        AccountAppStandIn.cancelSignIn();
    }

    @Test
    public void deniedForGoodNamesThePermissionsAndCloses() throws Exception {
        PermissionRequestActivity prompt = open();
        // Only the first permission is denied, and that single denial keeps the prompt open with
        // its dialog instead of finishing.
        prompt.onRequestPermissionsResult(1001, ASKED, new int[] {PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(prompt.isFinishing());
        assertTrue(ScreenTexts.shows(prompt, app.getString(R.string.color_backup_alert_permission_content)));
        ((NearAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the cancel click posted to the main looper before checking that the prompt
        // is finishing.
        AppHost.idle();
        assertTrue(prompt.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Opens the prompt as Main does and waits for its request to the system, which names the missing permissions. */
    private PermissionRequestActivity open() throws InterruptedException {
        Intent intent = new Intent(app, PermissionRequestActivity.class)
                .putExtra("extra_not_need_login", false)
                .putExtra("operation_after_granted", "operation_login_after_granted");
        // setup() runs create, start and resume, and the prompt has issued its request to the
        // system by the time it returns.
        PermissionRequestActivity prompt = Robolectric.buildActivity(PermissionRequestActivity.class, intent)
                .setup().get();
        Intent request = nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Arrays.asList(ASKED),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        return prompt;
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The lambda stores each polled intent in the one-element array so the intent waitFor
        // found can be returned; getNextStartedActivity removes the intent it hands back.
        assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
