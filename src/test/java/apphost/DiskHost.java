package apphost;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cloudserver.LocalCloudServer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the cloud disk tests: a device on Wi-Fi with free storage (the disk opens its databases only
 * with 50 MB free), the local cloud server, a signed-in account that agreed to the licence.
 */
public final class DiskHost {
    private DiskHost() {
    }

    /** Starts the server, signs in and agrees to the licence; returns the server. token[0] gets the account token. */
    public static LocalCloudServer start(Application app, String[] token) throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        LocalCloudServer server = AppHost.start(app);
        token[0] = AppHost.signIn(app);
        AppHost.agreeLicence(app);
        return server;
    }
}
