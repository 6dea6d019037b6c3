package com.coloros.cloud.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.TwoStatePreference;

import apphost.AppHost;
import apphost.PhoneModules;
import apphost.ScreenTexts;
import apphost.SettingsHost;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A whole-device backup and its recovery: the device backups screen's manual backup sends the call logs, messages,
 * settings and launcher layout of the phone's module apps to the server, which lists the phone with them (a second
 * backup adds nothing the server holds already); after a reset the recovery page, given the phone's serial, brings
 * them back with its progress running to 100%, leaving a tip that names the launcher's apps the market could not fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WholeDeviceBackupTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
        SyncDevice.freeStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backupLandsOnTheServerAndComesBack() throws Exception {
        Map<String, PhoneModules.Module> modules = PhoneModules.deviceModules(app);
        modules.get("calllogs").add("number", "5550100", "type", "incoming");
        modules.get("sms").add("address", "5550100", "body", "see you at eight");
        modules.get("setting").add("key", "ringtone", "value", "bells");
        modules.get("app_layout").add(launcherLayout("Harbour Ferries", "com.example.ferries",
                "Moss Notes", "com.example.moss"));
        List<List<JsonObject>> before = new ArrayList<>();
        modules.values().forEach(module -> before.add(module.records()));

        BackupSettingsActivityNew screen = Robolectric.buildActivity(BackupSettingsActivityNew.class,
                new Intent(app, BackupSettingsActivityNew.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(screen, "loggedIn")));
        TwoStatePreference backup = screen.findPreferenceByKey("key_cloud_backup");
        if (!backup.isChecked()) {
            backup.performClick();
        }
        assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.cloud_full_button) != null));
        screen.findViewById(R.id.cloud_full_button).performClick();
        String done = app.getString(R.string.cloud_manual_backup_success);
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, done)));
        List<GetUserDeviceResponse.DeviceEntity> devices = SettingsHost.devices(server, token);
        assertEquals(1, devices.size());
        assertEquals(4, devices.get(0).getBackupList().size());

        // a second backup leaves each module's items on the server once, as many as the phone holds
        assertTrue(SettingsHost.waitTicking(() -> !ScreenTexts.shows(screen, done)));
        screen.findViewById(R.id.cloud_full_button).performClick();
        assertTrue(AppHost.waitFor(() -> ScreenTexts.shows(screen, done)));
        for (GetUserDeviceResponse.BackupDetailEntity module
                : SettingsHost.devices(server, token).get(0).getBackupList()) {
            assertEquals(module.title, modules.get(module.title).records().size(), module.summary);
        }

        // the phone is reset, then restored from its backup
        modules.values().forEach(PhoneModules.Module::clear);
        DeviceRecoveryProcessActivity restore = Robolectric.buildActivity(DeviceRecoveryProcessActivity.class,
                new Intent(app, DeviceRecoveryProcessActivity.class)
                        .putExtra("deviceSn", devices.get(0).getDeviceSn())).setup().get();
        TextView percent = restore.findViewById(R.id.process_per);
        assertTrue("shown: " + percent.getText(),
                SettingsHost.waitTicking(() -> "100%".equals(percent.getText().toString())));
        assertFalse(restore.findViewById(R.id.error_panel).isShown());
        List<List<JsonObject>> after = new ArrayList<>();
        modules.values().forEach(module -> after.add(module.records()));
        assertEquals(before, after);
        // the market could fetch none of the launcher's apps: the tip the restore leaves names each once
        assertEquals("These apps could not be downloaded: Harbour Ferries, Moss Notes",
                PrefUtils.getRecoveryAppLayoutNotDownloadAppTips(app));
        restore.findViewById(R.id.confirm_button).performClick();
        assertTrue(shadowOf(restore).getResultIntent().getBooleanExtra("process_finish", false));
    }

    /** The launcher's layout record: its apps by title and package, given in pairs. */
    private static JsonObject launcherLayout(String... titlesAndPackages) {
        JsonArray apps = new JsonArray();
        for (int i = 0; i < titlesAndPackages.length; i += 2) {
            JsonObject app = new JsonObject();
            app.addProperty("app_title", titlesAndPackages[i]);
            app.addProperty("app_packageName", titlesAndPackages[i + 1]);
            apps.add(app);
        }
        JsonObject layout = new JsonObject();
        layout.add("app_list", apps);
        return layout;
    }
}
