/*
 * Queries the ocloudstatus provider through ContentResolver.call. The method is get_cloud_status,
 * the query name goes in as the argument and the module name goes in the extras. Each test starts
 * the local cloud server and signs in first, so the login state reads 1. Switches are set through
 * PrefUtils and the gallery's values through its global-status provider, then read back from the
 * returned Bundle. The SDK test goes through CloudStatusHelper instead of raw calls.
 */
package com.coloros.cloud.status;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.agent.gallery.db.GlobalStatusUris;
import com.coloros.cloud.sdk.base.CloudStatusHelper;
import com.coloros.cloud.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Other apps ask content://ocloudstatus for the cloud status: the answers follow the sign-in and the stored
 * switches and the gallery's status values, and open_one_module_switch turns a module's switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStatusProviderTest {
    private static final Uri STATUS = Uri.parse("content://ocloudstatus/cloud_status");
    /**
     * Set fresh in setUp before each test and used by the helpers below.
     */
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        // Signing in before every test is why key_login_state answers 1.
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusAnswersFollowTheSwitches() throws Exception {
        // With contact auto sync off, query_all reports its switch as 0.
        PrefUtils.setAutoSyncEnabled(app, "contact", false, false);
        Bundle all = call("query_all", module("contact"));
        assertEquals(1, all.getInt("key_login_state"));
        assertEquals(0, all.getInt("key_sync_switch_state"));
        // Without a key list in the extras, query_all for contact answers these four keys in this
        // order.
        assertArrayEquals(new String[]{"key_login_state", "key_space_state", "key_sync_switch_state",
                "key_sync_result_code"}, all.getStringArray("key"));
        assertFalse(call("query_all_cloud_switch_status_and_backup_status", null).getBoolean("cloud_switch_enabled"));

        // The switch is not read back at once: the check below polls until both the stored switch
        // and the toast appear.
        call("open_one_module_switch", module("contact"));
        Bundle keys = module("contact");
        keys.putStringArray("key", new String[]{"key_sync_switch_state"});
        // the switch is on, and the app tells the user so (a toast left to come would reach the next test's app)
        assertTrue("the switch is on", AppHost.waitFor(
                () -> call("query_select", keys).getInt("key_sync_switch_state") == 1
                        && "Turning on Contacts sync…".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(call("query_all_cloud_switch_status_and_backup_status", null).getBoolean("cloud_switch_enabled"));
        assertTrue(call("query_support_module_switch_guide", module("contact")).getBoolean("key"));
        assertFalse(call("query_support_module_switch_guide", module("record")).getBoolean("key"));
    }

    @Test
    public void albumQueryAllAnswersTheGallerysValues() {
        // the gallery's own switches and big-file threshold, as it writes them
        gallery("key_gallery_backup_file", 0);
        gallery("key_gallery_slimming", 1);
        gallery("key_big_file_threshold", 52428800);
        Bundle all = call("query_all", module("album"));
        // For the album module, query_all lists StatusKeys.allKeys and returns the gallery's
        // values set above under their own keys.
        assertArrayEquals(StatusKeys.allKeys, all.getStringArray("key"));
        // The default of -1 makes a missing key fail the check instead of reading as 0.
        assertEquals(0, all.getInt("key_gallery_backup_file", -1));
        assertEquals(1, all.getInt("key_gallery_slimming"));
        assertEquals(52428800, all.getInt("key_big_file_threshold"));
    }

    @Test
    public void sdkSingleKeyQueryAnswers() {
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);
        // The login key is asked with no module; the sync switch key names contact.
        assertEquals(1, CloudStatusHelper.query(app, null, CloudStatusHelper.Key.LOGIN));
        assertEquals(1, CloudStatusHelper.query(app, "contact", CloudStatusHelper.Key.SYNC_SWITCH));
    }

    private void gallery(String key, long status) {
        ContentValues values = new ContentValues();
        values.put("_status", status);
        // Each gallery value is one row of the global-status table, picked by _type; exactly one
        // row must change, so a key the table lacks fails the test.
        assertEquals(1, app.getContentResolver().update(GlobalStatusUris.globalStatusUri, values, "_type=?",
                new String[]{key}));
    }

    private Bundle call(String query, Bundle extras) {
        // Every query shares one method name; only the argument and the extras differ, and the
        // provider's Bundle is returned as it is.
        return app.getContentResolver().call(STATUS, "get_cloud_status", query, extras);
    }

    private static Bundle module(String name) {
        // The extras carry only the module name; a caller adds a key list when it wants fewer
        // keys.
        Bundle bundle = new Bundle();
        bundle.putString("module", name);
        return bundle;
    }
}
