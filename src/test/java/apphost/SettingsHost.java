package apphost;

import android.app.Application;
import android.os.Looper;

import cloudserver.LocalCloudServer;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.google.gson.Gson;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens' part of the host: the app's cached hosts, another phone of the account backing up to the
 * local server, and waiting past the screens' tap guards.
 */
public final class SettingsHost {
    private SettingsHost() {
    }

    /**
     * The app's host lookup lives as long as the test JVM: drops the cached hosts, so the next request looks them up
     * again from this test's server's region DNS.
     */
    public static void forgetHosts() {
        Object hosts = DefaultURLFactory.getInstance();
        ReflectionHelpers.setField(hosts, "HOST_CLOUD", "");
        ReflectionHelpers.setField(hosts, "HOST_ALBUM", "");
    }

    /**
     * The device-backup screens' start: the local server (the app's hosts looked up again from it), the app's
     * permissions granted, the licence agreed on screen and the test account signed in, on Wi-Fi. token[0] gets the
     * account's token.
     */
    public static LocalCloudServer start(Application app, String[] token) throws Exception {
        LocalCloudServer server = AppHost.start(app);
        forgetHosts();
        SyncDevice.grantPermissions(app);
        AppHost.agreeLicence(app);
        token[0] = AppHost.signIn(app);
        SyncDevice.wifi(app);
        return server;
    }

    /** Waits past the screens' guards against a quick second tap (up to a second, on the clock they read). */
    public static void nextTap() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Runs the main looper's clock on, 100 ms a round, until the condition holds: the progress screens move what
     * they show on delayed messages. False after 30 s.
     */
    public static boolean waitTicking(BooleanSupplier condition) throws InterruptedException {
        return AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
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
}
