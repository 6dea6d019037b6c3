package apphost;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import accountapp.AccountAppInstaller;
import accountapp.AccountAppStandIn;

import cloudserver.LocalCloudServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, as the start command does it: the account app stand-in, the local cloud server
 * that the app's environment setting points at, and running the main looper while the app works.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Installs the account app stand-in (signed out) and starts the local cloud server for the app. */
    public static LocalCloudServer start(Application app) throws Exception {
        AccountAppInstaller.install(app);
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

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
