package com.coloros.cloud.start;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;

import accountapp.AccountAppInstaller;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.util.PersistPrefUtils;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app boots through the manifest: the Application it names runs, the launcher opens the home screen, a
 * first-time user sees the licence prompt, and once the user agrees on screen the home screen shows its module
 * switches.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountAppInstaller.install(app);
        server = LocalCloudServer.start(5120L);
        server.writeEnvConfig(Environment.getExternalStorageDirectory());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bootsAndShowsTheModuleSwitches() throws Exception {
        assertTrue("the manifest names the Application", app instanceof CloudApplication);
        assertEquals(app, CloudApplication.appContext);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("the manifest has a launcher", info);
        assertEquals(CloudSettingsActivity.class.getName(), info.activityInfo.name);
        Intent fromSettings = new Intent("com.coloros.intent.action.CLOUD_MAIN").setPackage(app.getPackageName());
        assertEquals(CloudSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(fromSettings, 0).activityInfo.name);

        CloudSettingsActivity activity = Robolectric.buildActivity(CloudSettingsActivity.class, launcher).setup().get();
        idle();

        // a first start: the licence prompt, and no licence recorded
        assertFalse(PersistPrefUtils.isLicenseShown(app));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("the licence prompt shows", prompt);
        assertTrue(prompt.isShowing());

        // the user ticks the box and agrees
        View box = prompt.findViewById(R.id.cb_dialog);
        if (box != null) {
            box.performClick();
            idle();
        }
        Button agree = ((NearAlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE);
        assertTrue("agree is enabled once the box is ticked", agree.isEnabled());
        agree.performClick();
        idle();
        assertTrue(PersistPrefUtils.isLicenseShown(app));

        for (String key : new String[]{"key_auto_sync_note", "key_auto_sync_calendar", "key_auto_sync_bookmark",
                "key_auto_sync_wifi"}) {
            Preference pref = activity.findPreferenceByKey(key);
            assertNotNull(key, pref);
            assertTrue(key, pref instanceof CloudSwitchPreference);
            assertTrue(key + " has a title", pref.getTitle() != null && pref.getTitle().length() > 0);
            // signed out: every module switch shows off
            assertFalse(key, ((CloudSwitchPreference) pref).isChecked());
        }
        for (String key : new String[]{"key_auto_sync_contact", "key_auto_sync_album", "key_my_backup",
                "key_jump_cloud_disk"}) {
            assertNotNull(key, activity.findPreferenceByKey(key));
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
