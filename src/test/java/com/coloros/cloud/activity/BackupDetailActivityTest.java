/*
 * Drives the backup detail screen against a settings server; setUp starts it with a signed-in
 * account and keeps that account's token. The test seeds one phone backup that holds a single
 * note. It reads the device back from the server to build the intent and waits for the module
 * list. Then it tries the delete twice, in order: first offline, where only a toast appears, and
 * then on Wi-Fi, where a confirm dialog leads to the page finishing and the server listing no
 * device.
 */
package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * One phone's backup, opened from the device backups screen: it lists the modules the server holds with their
 * sizes; deleting it (after the confirm) removes it from the server and closes the page, and with no network the
 * delete is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BackupDetailActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SettingsHost.start fills this one-element array with the token of its sign-in, alongside
        // the server it returns.
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheModulesAndDeletesTheBackup() throws Exception {
        // Device "PHONE-2", named "Blue Phone", gets one note module; this is what "1 items"
        // counts below.
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "note", "{\"title\":\"shopping\"}");
        // The entity comes from the server rather than being built here, so the page is given the
        // server's data.
        GetUserDeviceResponse.DeviceEntity phone = SettingsHost.devices(server, token).get(0);
        Intent intent = new Intent(app, BackupDetailActivity.class).putExtra("extra_backup_data", phone)
                .putExtra("extra_is_latest", true);
        BackupDetailActivity page = Robolectric.buildActivity(BackupDetailActivity.class, intent).setup().get();
        // Waits for the module's label before all texts are read at once.
        assertTrue(AppHost.waitFor(() -> ScreenTexts.texts(page).contains("Notes")));
        List<String> texts = ScreenTexts.texts(page);
        assertTrue(texts.contains("Blue Phone"));
        assertTrue(texts.contains("1 items"));

        // Offline, the click stops at the toast, and no confirm dialog is checked.
        SyncDevice.offline(app);
        page.findViewById(R.id.bnv_backup_delete).performClick();
        assertEquals(app.getString(R.string.cloud_network_error), ShadowToast.getTextOfLatestToast());

        SyncDevice.wifi(app);
        SettingsHost.nextTap();
        page.findViewById(R.id.bnv_backup_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        ((NearAlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(page::isFinishing));
        // An empty device list shows the backup was removed on the server, not only closed on the
        // phone.
        assertTrue(SettingsHost.devices(server, token).isEmpty());
    }
}
