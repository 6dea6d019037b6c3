/*
 * Each test builds one developer screen with Robolectric.buildActivity, after setUp has started a
 * local cloud server, granted permissions and accepted the licence. The tests act through
 * preference clicks, views found by id, or views found by their shown text through tap and find.
 * Results are read back from static fields, stored preferences, started intents, the latest dialog
 * and the latest toast. tearDown stops the server after every test.
 */
package com.coloros.cloud.developer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import apphost.AppHost;
import apphost.ScreenTexts;
import apphost.SyncDevice;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.R;
import com.coloros.cloud.activity.DialogActivity;
import com.coloros.cloud.developer.activity.DevCloudDialogTestActivity;
import com.coloros.cloud.developer.activity.DevDbTestActivity;
import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.PrefUtils;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import app.upload.crypto.CloudBatteryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other developer screens: the log screen offers logging, and keeping or clearing logs only once some are kept;
 * the power monitor flips the power-monitor switch and sets the temperature thresholds; the dialog test page opens
 * the app's dialogs by type and shows a three-choice dialog; the database test page clears the shared-album
 * anchors and tables with their stored marks.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        // Cleared so the dialog test's first getNextStartedActivity returns the DialogActivity
        // intent rather than one started while setting up.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logScreenKeepsAndClearsOnlyKeptLogs() {
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class,
                new Intent(app, DeveloperActivity.class)).setup().get();
        // The titles are compared with the app's own string resources, so a changed wording in the
        // resources does not break the check.
        List<String> texts = ScreenTexts.texts(screen);
        assertTrue(texts.contains(app.getString(R.string.developer_logging_title)));
        assertTrue(texts.contains(app.getString(R.string.developer_keep_log_title)));
        Preference logging = screen.findPreferenceByKey("logging_on_off");
        // Logging stays available even while no logs are kept, unlike the two preferences checked
        // below.
        assertTrue(logging.isEnabled());
        // no logs kept yet: nothing to keep or clear
        assertFalse(screen.<Preference>findPreferenceByKey("developer_keep_log").isEnabled());
        assertFalse(screen.<Preference>findPreferenceByKey("clear_log").isEnabled());
    }

    @Test
    public void powerMonitorSwitchAndTemperatureThresholds() {
        PowerMonitorActivity screen = Robolectric.buildActivity(PowerMonitorActivity.class,
                new Intent(app, PowerMonitorActivity.class)).setup().get();
        // Read before the click so the checks hold whichever state the static field starts in.
        boolean on = CloudBatteryManager.enabled;
        TextView power = screen.findViewById(R.id.power_switch_status);
        power.performClick();
        assertEquals(!on, CloudBatteryManager.enabled);
        // The status text ends with the new state; with the switch off before the click, on is
        // false and the text must end in "ON".
        assertTrue(power.getText().toString().endsWith(on ? "OFF" : "ON"));
        // The second click puts the static switch back as it was, since it outlives this test.
        power.performClick();

        // Sets a known pair first, so the thresholds view can be checked against exact text;
        // "30/28" shows as "high:30,low:28".
        tap(screen, "30/28");
        tap(screen, "temperature thresholds");
        assertTrue(ScreenTexts.shows(screen, "high:30,low:28"));
        tap(screen, "40/38");
        // The thresholds are static fields, so these values are the ones the "40/38" tap stored.
        assertEquals(40, BatteryStatusUtil.highTemperatureThreshold);
        assertEquals(38, BatteryStatusUtil.lowTemperatureThreshold);
    }

    @Test
    public void dialogTestPageOpensDialogsByType() throws Exception {
        DevCloudDialogTestActivity screen = Robolectric.buildActivity(DevCloudDialogTestActivity.class,
                new Intent(app, DevCloudDialogTestActivity.class)).setup().get();
        screen.findViewById(R.id.not_enough).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The KEY_TYPE extra carries the dialog type the pressed button stands for.
        assertEquals("SERVER_STORAGE_NOT_ENOUGH", dialog.getStringExtra("KEY_TYPE"));

        screen.findViewById(R.id.dialog).performClick();
        assertTrue(ScreenTexts.shows(screen, "startThreeBtnDialog"));
        ListView choices = ((NearAlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 with id 1 picks the second of the three choices; the toast below shows it
        // runs the positive listener.
        choices.performItemClick(choices, 1, 1);
        // Runs the work posted by the item click, so the toast exists before it is read.
        AppHost.idle();
        assertEquals("positiveBtnListener", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dbTestPageClearsTheSharedAlbumData() {
        DevDbTestActivity screen = Robolectric.buildActivity(DevDbTestActivity.class,
                new Intent(app, DevDbTestActivity.class)).setup().get();
        // Marks the album_share recovery done first, so clearing the anchor has a mark to undo.
        PrefUtils.setRecoveryDone(app, "album_share", true);
        screen.findViewById(R.id.db_clear_shared_anchor).performClick();
        assertFalse(PrefUtils.isRecoveryDone(app, "album_share"));
        screen.findViewById(R.id.db_clear_shared_all).performClick();
        // After the clear-all button the stored shared-album info time reads -1.
        assertEquals(-1L, PrefUtils.getAllSharedAlbumInfoTime(app));
    }

    /** Taps the shown view whose text is text. */
    private static void tap(Activity screen, String text) {
        // Searches from the decor view, so text anywhere in the window is found, dialogs' own
        // windows excepted.
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            // Fails with the missing text instead of a NullPointerException on the click.
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first, pre-order walk that returns the first TextView, subclasses included, whose
     * whole text equals text, or null if none does.
     */
    private static View find(View view, String text) {
        // Only an exact match counts, so "30/28" does not match a longer label that merely
        // contains it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
