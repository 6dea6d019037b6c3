/*
 * Registers a contacts sync module with Robolectric's package manager and routes bindService for
 * it to a single ContactsModule instance, then drives the app's Main service and auto-sync job
 * against a local cloud server. setUp installs the module, clears the module's static RESTORED and
 * STEPS lists, signs in, agrees to the licence and turns on auto sync for contact. Each test first
 * queues a backup while the device is offline and checks that nothing reached the module, then
 * goes back on wifi and starts the run. STEPS records the module callbacks in the order they
 * arrive, and tearDown waits for the module's queued request to leave the pool before stopping the
 * server.
 */
package com.coloros.cloud.agent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import apphost.AppHost;
import apphost.SyncDevice;
import apphost.SyncHosts;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.Main;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.receiver.ColorCloudReceiver;
import com.coloros.cloud.policy.CloudAutoSyncJobService;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.sdk.AgentService;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync-module plug-in path: another app's service with action com.coloros.cloud.OPPO_SYNC_MODULE (here a
 * plain contacts module built on the app's own AgentService) is found by ManifestAgentScanner and driven over
 * Messenger by SyncAgentProxy: Main's cloud.sync runs the pending backup, whose records reach the local server,
 * and module.restore brings them back into the module.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAgentProxyTest {
    /**
     * Used for the service, its application info and the component that bindService resolves. The
     * data-cleared broadcast in the first test names the contacts provider package instead.
     */
    private static final String PACKAGE = "com.android.contacts";
    private Application app;
    private LocalCloudServer server;
    /** The module's service; one for the whole run, as the app's agents outlive a test. */
    private static ContactsModule module;

    /** Stand-in for the contacts app's sync module: two contacts to back up; keeps what a restore hands it. */
    public static class ContactsModule extends AgentService {
        /**
         * Copy-on-write lists, so the test thread can poll them through waitFor while module
         * callbacks append to them. They are static because one module instance serves every test,
         * and setUp clears them.
         */
        static final List<JsonObject> RESTORED = new CopyOnWriteArrayList<>();
        static final List<String> STEPS = new CopyOnWriteArrayList<>();

        @Override
        protected String getModuleName() {
            return "contact";
        }

        @Override
        protected Bundle getAllData(Account account) {
            STEPS.add("getAllData");
            // The records are written to a file provider uri for the contact module's backup adds.
            // The uri and the MD5 of the file go back in the Bundle under the add-metadata keys.
            Uri uri = FileProviderUtils.makeUri("contact", "backup", "add", false);
            JsonWriterHelper writer = new JsonWriterHelper(this);
            writer.open(uri);
            for (String name : new String[]{"Ann", "Bob"}) {
                JsonObject contact = new JsonObject();
                // The lowered name becomes the item id, so the two records are ann and bob.
                contact.addProperty("itemId", name.toLowerCase());
                contact.addProperty("name", name);
                writer.appendJsonObjectToFile(contact);
            }
            writer.close();
            Bundle data = new Bundle();
            data.putString(FileProviderUtils.ADD_METADATA_URI, uri.toString());
            data.putString(FileProviderUtils.ADD_METADATA_MD5, MD5Utils.getMD5(this, uri));
            return data;
        }

        @Override
        protected Bundle getDirtyData(Account account) {
            // Every incremental backup sends the full set, and hasDirtyData reports a change on
            // every call.
            return getAllData(account);
        }

        @Override
        protected boolean hasDirtyData(Account account) {
            return true;
        }

        @Override
        protected JsonArray processRecoveryDataFromServer(String type, JsonArray items, Account account) {
            STEPS.add("recovery " + type);
            // Items are kept in arrival order. The first test reads Ann at index 0, so it relies
            // on the restore handing them back in the order the backup wrote them.
            for (int i = 0; i < items.size(); i++) {
                RESTORED.add(items.get(i).getAsJsonObject());
            }
            return new JsonArray();
        }

        @Override
        protected void processBackupResultFromServer(String type, JsonArray items, Account account) {
            // Logged with the batch size, so STEPS shows how many items each backup result
            // covered.
            STEPS.add("backup result " + type + " " + items.size());
        }

        @Override
        protected void onMetaDataBackupStart(Bundle bundle, Account account) {
            STEPS.add("backupStart");
        }

        @Override
        protected void onMetaDataBackupEnd(Bundle bundle, Account account) {
            STEPS.add("backupEnd");
        }

        @Override
        protected void onMetaDataRecoveryStart(Bundle bundle, Account account) {
            STEPS.add("recoveryStart");
        }

        @Override
        protected void onMetaDataRecoveryEnd(Bundle bundle, Account account) {
            STEPS.add("recoveryEnd");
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
            // Two, matching Ann and Bob written by getAllData.
            return "2";
        }

        @Override
        protected String getMetaDataVersion(Account account) {
            return "1";
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        SyncHosts.useServer(server);
        SyncDevice.ready(app);
        installContactsModule();
        // Cleared after installation and before sign-in, so only this test's callbacks land in the
        // lists that outlive each test.
        ContactsModule.RESTORED.clear();
        ContactsModule.STEPS.clear();
        AppHost.signIn(app);
        AppHost.agreeLicence(app);
        PrefUtils.setAutoSyncEnabled(app, "contact", true, false);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the app's request queue outlives the test: let the running sync end and leave it
        AppHost.waitFor(() -> !syncRunning());
        server.stop();
    }

    @Test
    public void cloudSyncRunsThePendingBackupAndRestoreBringsItBack() throws Exception {
        queueBackupWhileOffline();
        // a screen showing the sync state listens to the scheduler
        List<String> results = new CopyOnWriteArrayList<>();
        SyncCallback screen = new SyncCallback() {
            @Override
            public void onSyncEvent(int code, Bundle bundle) {
            }

            @Override
            public void onSyncRequest(SyncRequest request) {
            }

            @Override
            public void onSyncResult(SyncRequest request, SyncResult result) {
                // Module and sync type joined by a space; the test waits for "contact 0" as the
                // entry of the contact backup.
                results.add(request.getModule() + " " + request.getSyncType());
            }
        };
        AppComponentImpl.getInstance().getSyncManager().registerListener(screen);
        start(new Intent("com.coloros.intent.action.cloud.sync"));
        assertTrue("the module's data is backed up: " + ContactsModule.STEPS,
                AppHost.waitFor(() -> ContactsModule.STEPS.contains("backupEnd")));
        assertTrue("the screen hears of the backup: " + results, AppHost.waitFor(() -> results.contains("contact 0")));
        AppComponentImpl.getInstance().getSyncManager().unregisterListener(screen);

        // the contacts app's data is cleared: the app drops the module's anchors, and a restore brings all back
        ContactsModule.RESTORED.clear();
        AnchorDbHelper anchors = AppComponentImpl.getInstance().getAnchorManager();
        // Called directly rather than broadcast, so the receiver runs at once on the test thread
        // with the provider package's data-cleared intent.
        new ColorCloudReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED,
                Uri.parse("package:com.android.providers.contacts")));
        // Waits until the last anchor of both types, 0 and 1, is gone before asking for the
        // restore.
        assertTrue(AppHost.waitFor(() -> anchors.getLast("contact", 0) == null && anchors.getLast("contact", 1) == null));
        start(new Intent("com.coloros.intent.action.module.restore").putExtra("module.restore", "contact"));
        assertTrue("the module gets its contacts back: " + ContactsModule.STEPS,
                AppHost.waitFor(() -> ContactsModule.RESTORED.size() == 2));
        assertEquals("Ann", ContactsModule.RESTORED.get(0).get("name").getAsString());
    }

    @Test
    public void autoSyncJobRunsThePendingBackup() throws Exception {
        queueBackupWhileOffline();
        // The job gets null parameters, so its start path can be used here only as long as it does
        // not read them.
        CloudAutoSyncJobService job = Robolectric.setupService(CloudAutoSyncJobService.class);
        job.onStartJob(null);
        assertTrue("the module's data is backed up: " + ContactsModule.STEPS,
                AppHost.waitFor(() -> ContactsModule.STEPS.contains("backupEnd")));
    }

    /** The module announced a change while the device was offline: the backup waits in the queue. */
    private void queueBackupWhileOffline() throws InterruptedException {
        SyncDevice.offline(app);
        // Requested while offline, so the request waits in the pool. The half-second sleep and the
        // idle give the scheduler time to act, and the empty STEPS check shows nothing reached the
        // module.
        AppComponentImpl.getInstance().getSyncManager().triggerBackup("contact");
        Thread.sleep(500);
        AppHost.idle();
        assertTrue("nothing runs yet: " + ContactsModule.STEPS, ContactsModule.STEPS.isEmpty());
        // Back online; the test then starts the run that picks up the waiting request.
        SyncDevice.wifi(app);
    }

    /** The app's request queue (package-private) holds a running request of the module. */
    private boolean syncRunning() {
        try {
            // Reached by reflection because the pool class is package-private in another package;
            // its getInstance takes the application as a Context.
            Object queue = ReflectionHelpers.callStaticMethod(
                    Class.forName("com.coloros.cloud.policy.SyncTaskPoolsDbHelper"), "getInstance",
                    ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
            return ReflectionHelpers.callInstanceMethod(queue, "hasQueueingRecord",
                    ReflectionHelpers.ClassParameter.from(String.class, "contact"));
        } catch (ClassNotFoundException e) {
            // A missing pool class fails the test instead of reporting that no sync is running.
            throw new AssertionError(e);
        }
    }

    /** The contacts app as the package manager knows it: its sync module service and the binder it hands out. */
    private void installContactsModule() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = ContactsModule.class.getName();
        // The service carries contact as its module meta-data and a system-flagged application
        // info, and it is found through the intent filter added below.
        service.exported = true;
        service.metaData = new Bundle();
        service.metaData.putString("module", "contact");
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = PACKAGE;
        service.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageInfo contacts = new PackageInfo();
        contacts.packageName = PACKAGE;
        contacts.applicationInfo = service.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(contacts);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        ComponentName name = new ComponentName(PACKAGE, ContactsModule.class.getName());
        // Makes a package manager query for the sync-module action return this component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.coloros.cloud.OPPO_SYNC_MODULE"));
        // Created only on the first test; later tests register the same instance's binder again.
        if (module == null) {
            module = Robolectric.buildService(ContactsModule.class).create().get();
        }
        // Any bindService for an intent naming this component receives the module's own binder, so
        // the app's Messenger calls reach ContactsModule in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                module.onBind(null));
    }

    private void start(Intent intent) throws InterruptedException {
        // setClass fixes the component to Main, so the action and its extras decide what Main
        // does.
        intent.setClass(app, Main.class);
        Main main = Robolectric.buildService(Main.class, intent).create().get();
        // Main takes its scheduler in the background (ComponentInitTask) before its tasks can use it
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(main, "syncManager") != null));
        // Flags 0 and start id 1. Restore requests carry the module.restore extra in this intent.
        main.onStartCommand(intent, 0, 1);
    }
}
