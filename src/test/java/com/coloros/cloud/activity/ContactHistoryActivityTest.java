/*
 * Robolectric test of the contact timeline screen. setUp signs in through SettingsHost.start,
 * which writes the token into a one-element array, and that token goes into every backup and
 * server call. The test backs up twice from another phone and opens a fresh screen after each
 * backup so the point count is read anew. It then taps restore on adapter position 1, first
 * offline and then online with the confirm dialog accepted. contacts() asks the server's count
 * endpoint and is what shows the restore took effect.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.google.gson.JsonParser;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contact timeline: the points of the account's contacts on the server, newest first; restoring an older point
 * puts its contacts back on the server (and the phone's contacts are then recovered); with no network the restore
 * isn't started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContactHistoryActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One-element array used as an out parameter for the signed-in token.
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsThePointsAndRestoresAnOlderOne() throws Exception {
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "contact", "{\"name\":\"Ann\"}");
        ContactHistoryActivity first = open();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(first).contains(count(1))));
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "contact", "{\"name\":\"Bob\"}");
        // A new screen is opened instead of reusing the first, so the list is loaded after the
        // second backup.
        ContactHistoryActivity history = open();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(history).contains(count(2))));
        // Ann and Bob were backed up as separate points, so the server counts 2 contacts before
        // the restore.
        assertEquals(2, contacts());

        // Offline, the tap only shows the network-error toast; no confirm dialog is accepted on
        // this path.
        SyncDevice.offline(app);
        restoreButton(history, 1).performClick();
        assertEquals(app.getString(R.string.cloud_network_error), ShadowToast.getTextOfLatestToast());

        SyncDevice.wifi(app);
        restoreButton(history, 1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((NearAlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Restoring the point at position 1 takes the server's count from 2 to 1.
        assertTrue(AppHost.waitFor(() -> contacts() == 1));
    }

    private ContactHistoryActivity open() {
        return Robolectric.buildActivity(ContactHistoryActivity.class, new Intent(app, ContactHistoryActivity.class))
                .setup().get();
    }

    private String count(int n) {
        // Fills the point-count format string with n, for example count(2) gives the text expected
        // after two backups.
        return String.format(app.getString(R.string.string_contact_text_backpoint_count), n);
    }

    private static android.view.View restoreButton(ContactHistoryActivity history, int row) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here; the h1200dp qualifier gives a tall screen.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_contact_btn);
    }

    /** The contacts the server holds for the account. */
    private int contacts() {
        try {
            return JsonParser.parseString(SettingsHost.call(server, "/contact/v2/timeline_count", token))
                    .getAsJsonObject().get("contactCount").getAsInt();
        } catch (java.io.IOException e) {
            // The IOException is rethrown unchecked so contacts() can be called inside the waitFor
            // lambda.
            throw new AssertionError(e);
        }
    }
}
