package apphost;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import accountapp.AccountAppInstaller;
import accountapp.AccountAppStandIn;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.Main;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.syncfile.SyncFileService;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, as the start command does it: the account app stand-in, the local cloud server
 * that the app's environment setting points at, and running the main looper while the app works.
 */
public final class AppHost {
    /** The services each app started, as the system keeps them: one instance of each. */
    private static final Map<Application, Map<String, Service>> STARTED = new WeakHashMap<>();

    private AppHost() {
    }

    /**
     * Installs the account app stand-in (signed out) and starts the local cloud server for the app. The phone has no
     * gallery app and no private-safe service: binding them fails, as on a device (Robolectric would connect a null
     * binder).
     */
    public static LocalCloudServer start(Application app) throws Exception {
        NewPhone.keepOwnSettings(app);
        AccountAppInstaller.install(app);
        shadowOf(app).declareActionUnbindable("com.oppo.gallery3d.sync.action.SyncOperate");
        shadowOf(app).declareActionUnbindable("com.coloros.encryption.EncyptionService");
        LocalCloudServer server = LocalCloudServer.start(5120L);
        server.writeEnvConfig(Environment.getExternalStorageDirectory());
        return server;
    }

    /** Signs the test account in through the account app stand-in; returns its token. */
    public static String signIn(Application app) {
        String token = AccountAppStandIn.signIn(app, "tester");
        idle();
        return token;
    }

    /**
     * Opens the home screen from the launcher as a first-time user does and agrees to the licence prompt on screen
     * (ticks its box, then Agree): the app's licence check is passed only this way. Returns the home screen.
     */
    public static CloudSettingsActivity agreeLicence(Application app) throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        CloudSettingsActivity home = Robolectric.buildActivity(CloudSettingsActivity.class, launcher).setup().get();
        Dialog[] prompt = new Dialog[1];
        if (!waitFor(() -> (prompt[0] = ShadowDialog.getLatestDialog()) != null && prompt[0].isShowing())) {
            throw new AssertionError("no licence prompt");
        }
        android.view.View box = prompt[0].findViewById(R.id.cb_dialog);
        if (box != null) {
            box.performClick();
        }
        ((NearAlertDialog) prompt[0]).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        return home;
    }

    /** Runs the main looper until the condition holds; false after 30 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Runs the main looper and, as the system does, the app's own services that it starts (each created once and handed
     * each start until it stops itself; Main once it holds its scheduler) until the condition holds; false after 30 s.
     */
    public static boolean waitWithServices(Application app, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo info = app.getPackageManager().resolveService(start, 0);
                if (info != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
                    started(app, info.serviceInfo.name, start).onStartCommand(start, 0, 1);
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Runs the app's file transfer worker for each start the app asks for (other starts are dropped) until the
     * condition holds, as the system does: a start reaches the running worker, the last of workers, and the next start
     * after it stopped itself creates a new one, added to workers.
     */
    public static boolean runWorker(Application app, List<SyncFileService> workers, BooleanSupplier condition)
            throws InterruptedException {
        return waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null
                    && SyncFileService.class.getName().equals(next.getComponent().getClassName())) {
                SyncFileService running = workers.isEmpty() ? null : workers.get(workers.size() - 1);
                if (running != null && !shadowOf(running).isStoppedBySelf()) {
                    running.onStartCommand(next, 0, 1);
                } else {
                    workers.add(Robolectric.buildService(SyncFileService.class, next).create().startCommand(0, 1).get());
                }
            }
            return condition.getAsBoolean();
        });
    }

    private static Service started(Application app, String name, Intent start) throws InterruptedException {
        Map<String, Service> running = STARTED.computeIfAbsent(app, a -> new HashMap<>());
        Service service = running.get(name);
        if (service != null && shadowOf(service).isStoppedBySelf()) {
            // it stopped itself: the system ends it, and the next start creates it again
            service.onDestroy();
            service = null;
        }
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, service);
            Service created = service;
            // Main takes its scheduler in the background (ComponentInitTask) before its tasks can use it
            if (created instanceof Main && !waitFor(() -> ReflectionHelpers.getField(created, "syncManager") != null)) {
                throw new AssertionError("Main has no scheduler");
            }
        }
        return service;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
