package com.coloros.cloud.receiver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import accountapp.AccountAppStandIn;

import apphost.AppHost;
import apphost.SettingsHost;
import apphost.StartPhone;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.sdk.AgentService;
import com.coloros.cloud.sdk.account.Account;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's and the account app's broadcasts to ColorCloudReceiver: a sign-out clears the account's
 * switches, a removed provider package drops its modules' anchors, a reinstalled module app gets its data back,
 * a gallery face-cluster request starts Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorCloudReceiverTest {
    private Application app;
    private LocalCloudServer server;
    /** The browser's module service; its handler holds it weakly, so the test keeps it. */
    private BookmarkModule bookmarks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        AppHost.signIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signOutClearsTheSwitches() throws Exception {
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);
        AccountAppStandIn.signOut(app, true);
        assertTrue("the switches are cleared", AppHost.waitFor(() -> !PrefUtils.isAgentAutoSyncEnabled(app, "contact")));
    }

    @Test
    public void removedContactsProviderDropsTheContactAnchors() throws Exception {
        AnchorDbHelper anchors = AppComponentImpl.getInstance().getAnchorManager();
        anchors.setLast("contact", 1, 1234L);
        anchors.setLast("note", 1, 1234L);
        // Robolectric leaves out the manifest filter's data scheme, so the system's delivery is done by hand
        new ColorCloudReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.android.providers.contacts")));
        assertTrue("the contact anchor is gone", AppHost.waitFor(() -> anchors.getLast("contact", 1) == null));
        assertNotNull("other modules keep theirs", anchors.getLast("note", 1));
    }

    /** The browser's bookmark sync module (a plug-in on the app's AgentService): keeps what a restore hands it. */
    public static class BookmarkModule extends AgentService {
        static final List<JsonObject> RESTORED = new CopyOnWriteArrayList<>();

        @Override
        protected String getModuleName() {
            return "bookmark";
        }

        @Override
        protected JsonArray processRecoveryDataFromServer(String type, JsonArray items, Account account) {
            items.forEach(item -> RESTORED.add(item.getAsJsonObject()));
            return new JsonArray();
        }

        @Override
        protected Bundle getAllData(Account account) {
            return new Bundle();
        }

        @Override
        protected Bundle getDirtyData(Account account) {
            return new Bundle();
        }

        @Override
        protected boolean hasDirtyData(Account account) {
            return false;
        }

        @Override
        protected void processBackupResultFromServer(String type, JsonArray items, Account account) {
        }

        @Override
        protected void onMetaDataBackupStart(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataBackupEnd(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataRecoveryStart(Bundle bundle, Account account) {
        }

        @Override
        protected void onMetaDataRecoveryEnd(Bundle bundle, Account account) {
        }

        @Override
        protected void onAccountLogin(Account account) {
        }

        @Override
        protected void onAccountLogout(boolean needDeleteData, Account account) {
        }

        @Override
        protected void cancel(Account account) {
        }

        @Override
        protected int getNotSyncMetaDataCount(Account account) {
            return 0;
        }

        @Override
        protected String getMetaDataCount(Account account) {
            return "0";
        }

        @Override
        protected String getMetaDataVersion(Account account) {
            return "1";
        }
    }

    @Test
    public void reinstalledBrowserGetsItsBookmarksBack() throws Exception {
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        AppHost.agreeLicence(app);
        StartPhone.setUp(app);
        installBookmarkModule();
        PrefUtils.setAutoSyncEnabled(app, "bookmark", true, false);
        // the account's bookmark, as the server holds it from a backup
        SettingsHost.backupFromPhone(server, AccountAppStandIn.getSessionToken(), "860000000000002", "PHONE2",
                "bookmark", "{\"title\":\"Weather\"}");

        // Robolectric leaves out the manifest filter's data scheme, so the system's delivery is done by hand
        new ColorCloudReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.coloros.browser")));
        Intent restore;
        while ((restore = shadowOf(app).getNextStartedService()) != null
                && !"com.coloros.intent.action.module.restore".equals(restore.getAction())) {
            // start-up's own services
        }
        assertNotNull("the module's restore is asked of Main", restore);
        restore.setClass(app, Main.class);
        Main main = Robolectric.buildService(Main.class, restore).create().get();
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "syncManager") != null));
        main.onStartCommand(restore, 0, 1);
        assertTrue("the browser gets its bookmark back", AppHost.waitFor(() -> BookmarkModule.RESTORED.size() == 1));
        assertEquals("Weather", BookmarkModule.RESTORED.get(0).get("title").getAsString());
    }

    /** The browser's sync module service as the package manager knows it, and the binder it hands out. */
    private void installBookmarkModule() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.coloros.browser";
        service.name = BookmarkModule.class.getName();
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", "bookmark");
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        ComponentName name = new ComponentName(service.packageName, service.name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.coloros.cloud.OPPO_SYNC_MODULE"));
        bookmarks = Robolectric.buildService(BookmarkModule.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                bookmarks.onBind(null));
    }

    @Test
    public void faceClusterRequestStartsMain() {
        app.sendBroadcast(new Intent("oppo.intent.action.gallery3d.FACE_CLUSTER_REQUEST_TRIGGER")
                .setPackage(app.getPackageName()));
        AppHost.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !"oppo.intent.action.gallery3d.REQUEST_GROUP_TRIGGER".equals(started.getAction())) {
            // start-up's own services
        }
        assertNotNull(started);
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }
}
