/*
 * Robolectric tests of DialogActivity. setUp starts the server and agrees the licence before each
 * test, and tearDown stops the server. Each test builds the screen through open with a KEY_TYPE
 * extra and reads isFinishing right after setup. Without its value extra the screen is already
 * finishing. With NOT_ENOUGH_SPACE set to 512 it stays open and shows the space message until the
 * dialog's first button is clicked.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import apphost.AppHost;
import apphost.ScreenTexts;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dialog screen: KEY_TYPE picks the dialog (here the cloud space about to run out, with the space left);
 * closing it closes the screen, and a type without its value shows nothing and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheDialogOfItsType() throws Exception {
        // Same type as the next screen but without NOT_ENOUGH_SPACE, so setup alone leaves it
        // finishing.
        DialogActivity empty = open(new Intent(app, DialogActivity.class).putExtra("KEY_TYPE",
                "SERVER_STORAGE_WILL_NOT_ENOUGH"));
        assertTrue(empty.isFinishing());

        DialogActivity screen = open(new Intent(app, DialogActivity.class)
                .putExtra("KEY_TYPE", "SERVER_STORAGE_WILL_NOT_ENOUGH").putExtra("NOT_ENOUGH_SPACE", 512));
        assertFalse(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The extra 512 must appear in the message as "512 MB", filled into the
        // data_not_backup_message format.
        assertTrue(ScreenTexts.texts(screen).contains(app.getString(R.string.data_not_backup_message, "512 MB")));
        // android.R.id.button1 is the positive button id in the platform's alert dialog layouts,
        // found through the dialog's decor view.
        dialog.getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
        AppHost.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiryNoticeWithoutItsMessageCloses() {
        // Expiry type without any other extra; the screen must already be finishing after setup.
        DialogActivity screen = open(new Intent(app, DialogActivity.class).putExtra("KEY_TYPE", "SERVER_SPACE_IS_EXPIRE"));
        assertTrue(screen.isFinishing());
    }

    private DialogActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }
}
