package com.coloros.cloud.activity;

import android.app.Application;
import android.content.Intent;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SettingsHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Restoring a whole phone: the progress page asks the server for the phone's backup module by module and then
 * restores them with its progress; a phone the server holds no backup of ends in the error panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecoveryProcessActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] signedIn = new String[1];
        server = SettingsHost.start(app, signedIn);
        token = signedIn[0];
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restoresABackedUpPhoneAndRefusesAnUnknownOne() throws Exception {
        SettingsHost.backupFromPhone(server, token, "PHONE-2", "Blue Phone", "note", "{\"title\":\"shopping\"}");
        DeviceRecoveryProcessActivity unknown = open("PHONE-9");
        assertTrue(AppHost.waitFor(() -> unknown.findViewById(R.id.error_panel).isShown()));
        assertTrue(ScreenTexts.texts(unknown).contains(app.getString(R.string.cloud_processing_message_fail_exception)));

        DeviceRecoveryProcessActivity restore = open("PHONE-2");
        // the server accepted the phone for each module (the settings module keeps its serial for the restore)
        assertTrue(AppHost.waitFor(() -> "PHONE-2".equals(PrefUtils.getSettingManualRecoveryNeedImei(app))));
        assertFalse(restore.findViewById(R.id.error_panel).isShown());
    }

    private DeviceRecoveryProcessActivity open(String deviceSn) {
        Intent intent = new Intent(app, DeviceRecoveryProcessActivity.class).putExtra("deviceSn", deviceSn);
        return Robolectric.buildActivity(DeviceRecoveryProcessActivity.class, intent).setup().get();
    }
}
