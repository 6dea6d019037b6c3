package apphost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.EnvConfig;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens' part of the host: the phone's network as its connectivity service reports it, another phone
 * of the account backing up to the local server, and the texts a screen shows.
 */
public final class SettingsHost {
    private SettingsHost() {
    }

    /**
     * The app's environment file path and host lookup live as long as the test JVM: points the file the app reads
     * (its path as first taken) at this test's server and drops the cached hosts, so the next request looks them up
     * again from this server's region DNS.
     */
    public static void forgetHosts(LocalCloudServer server) throws IOException {
        File config = new File(ReflectionHelpers.<String>getStaticField(EnvConfig.class, "CONFIG_PATH"));
        server.writeEnvConfig(config.getParentFile().getParentFile());
        Object hosts = DefaultURLFactory.getInstance();
        ReflectionHelpers.setField(hosts, "HOST_CLOUD", "");
        ReflectionHelpers.setField(hosts, "HOST_ALBUM", "");
    }

    /** Waits past the screens' guards against a quick second tap (up to a second, on the clock they read). */
    public static void nextTap() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The phone is on Wi-Fi (a connected network that names its type, as a device's does). */
    public static void wifi(Application app) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Another phone of the account backs up one item of a module to the server (as its sync client posts it); the
     * server then lists the phone among the account's devices.
     */
    public static void backupFromPhone(LocalCloudServer server, String token, String imei, String model,
            String module, String data) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + module + "/v1/backup")
                .openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("OCLOUD-IMEI", imei);
        String body = "{\"token\":\"" + token + "\",\"buildModel\":\"" + model
                + "\",\"items\":[{\"cmd\":\"add\",\"itemId\":\"1\",\"data\":" + data + "}]}";
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new IOException("backup refused: " + http.getResponseCode());
        }
        http.disconnect();
    }

    /** The devices the server holds backups of, as the app reads them (/pub/v1/get_user_devices). */
    public static List<GetUserDeviceResponse.DeviceEntity> devices(LocalCloudServer server, String token)
            throws IOException {
        return new Gson().fromJson(call(server, "/pub/v1/get_user_devices", token), GetUserDeviceResponse.class)
                .mDeviceDatas;
    }

    /** Asks the server at path for the account of token, as a phone of the account does; the reply's JSON. */
    public static String call(LocalCloudServer server, String path, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts the screen shows, in order (its window and the dialog on top, if any), after its next frame. */
    public static List<String> texts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The phone has no network. */
    public static void offline(Application app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
