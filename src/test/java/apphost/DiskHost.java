package apphost;

import android.app.Application;
import android.os.Environment;

import cloudserver.LocalCloudServer;

import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part for the cloud disk tests: a device with free storage (the disk opens its databases only with
 * 50 MB free), the local cloud server, a signed-in account that agreed to the licence.
 */
public final class DiskHost {
    private DiskHost() {
    }

    /** Starts the server, signs in and agrees to the licence; returns the server. token[0] gets the account token. */
    public static LocalCloudServer start(Application app, String[] token) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        LocalCloudServer server = AppHost.start(app);
        token[0] = AppHost.signIn(app);
        AppHost.agreeLicence(app);
        return server;
    }
}
