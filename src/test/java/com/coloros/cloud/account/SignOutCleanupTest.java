package com.coloros.cloud.account;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Environment;

import accountapp.AccountAppStandIn;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.sdk.account.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account app's sign-out broadcast with "clean data" (ColorCloudReceiver, then the account's logout cleanup):
 * the sync anchors are wiped and the account's listeners are told to delete the account's data.
 * (ColorCloudReceiverTest checks the switches it clears.)
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutCleanupTest {
    private Application app;
    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        // Registers plenty of free storage for the external storage directory, as StartPhone does,
        // since the app opens its database only with enough room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signOutWithCleanDataWipesAnchorsAndTellsListeners() throws Exception {
        AnchorDbHelper anchors = AppComponentImpl.getInstance().getAnchorManager();
        // Gives the contact module an anchor, so the null read after sign-out shows that the
        // cleanup removed it.
        anchors.setLast("contact", 1, 1234L);
        // Stays null until the listener runs, so the wait can tell "not told yet" apart from "told
        // not to delete".
        AtomicReference<Boolean> deleteData = new AtomicReference<>();
        AccountManager.getInstance(app).addListener(new AccountListener() {
            @Override
            public void onAccountLogin(Account account) {
            }

            @Override
            public void onAccountLogout(boolean delete, Account account) {
                deleteData.set(delete);
            }
        });

        // true asks for the data to be cleaned, which is the case these tests cover.
        AccountAppStandIn.signOut(app, true);
        assertTrue("the listeners are told to delete the data", AppHost.waitFor(() -> Boolean.TRUE.equals(deleteData.get())));
        // Read only after the listener fired, so the cleanup has reached the anchors by then.
        assertNull("the anchors are wiped", anchors.getLast("contact", 1));
    }

    @Test
    public void signOutAfterTheSyncDatabaseClosedWipesIt() throws Exception {
        // as in a fresh process: the last user of the sync database wrote an anchor and closed it
        ReflectionHelpers.setStaticField(CloudDatabaseManager.class, "instance", null);
        CloudDatabaseManager db = CloudDatabaseManager.getInstance(app);
        ContentValues anchor = new ContentValues();
        anchor.put("module", "contact");
        // A row with only its module set is enough to count as an anchor for the zero check below.
        db.openDatabase().insert("anchor", null, anchor);
        db.closeDatabase();
        AtomicReference<Boolean> deleteData = new AtomicReference<>();
        AccountManager.getInstance(app).addListener(new AccountListener() {
            @Override
            public void onAccountLogin(Account account) {
            }

            @Override
            public void onAccountLogout(boolean delete, Account account) {
                deleteData.set(delete);
            }
        });

        AccountAppStandIn.signOut(app, true);
        assertTrue("the listeners are told to delete the data", AppHost.waitFor(() -> Boolean.TRUE.equals(deleteData.get())));
        // openDatabase reopens the database the test closed; the anchor table must now hold no
        // rows.
        assertEquals("the anchors are wiped", 0, DatabaseUtils.queryNumEntries(db.openDatabase(), "anchor"));
    }
}
