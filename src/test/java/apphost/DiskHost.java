package apphost;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.EnvConfig;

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
        // a fresh process looks its hosts up again: forget those an earlier test's server gave
        for (String host : new String[] {"HOST_CLOUD", "HOST_ALBUM", "HOST_WEB_PAY_URL", "HOST_WEB", "HOST_SHARE_ALBUM"}) {
            ReflectionHelpers.setField(DefaultURLFactory.getInstance(), host, "");
        }
        LocalCloudServer server = AppHost.start(app);
        // the env setting is read where the process first looked for it (an earlier test's storage)
        File config = new File(ReflectionHelpers.<String>getStaticField(EnvConfig.class, "CONFIG_PATH"));
        server.writeEnvConfig(config.getParentFile().getParentFile());
        token[0] = AppHost.signIn(app);
        AppHost.agreeLicence(app);
        return server;
    }

    /** The texts shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
