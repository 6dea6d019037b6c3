package com.coloros.cloud.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import apphost.AppHost;

import cloudserver.LocalCloudServer;
import cloudserver.ServicesPart;

import com.coloros.cloud.R;
import com.coloros.cloud.push.CloudPushServiceTest;
import com.google.gson.JsonObject;
import com.heytap.statistics.StatisticsEntry;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import androidx.recyclerview.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's devices sheet: the cloud pushes that the account is active on another device; the app fetches the
 * account's active devices from the server, posts its notice, and the sheet opened from its intent lists them;
 * confirming a device there has the cloud ask that device to close the account.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountActivityTest {
    private Application app;
    private LocalCloudServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        AppHost.agreeLicence(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sheetListsTheDevicesAndClosesTheChosenOne() throws Exception {
        MultiAccountActivity sheet = openSheet();
        RecyclerView list = sheet.findViewById(R.id.account_list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.name_text);
        assertEquals("PEXM00", name.getText().toString());
        assertEquals(404, otherDevicePosts("/valve-sync/v1/t2/get-user-status"));

        list.getChildAt(0).performClick();
        sheet.findViewById(R.id.confirm_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((NearAlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(sheet.isFinishing());
        // the cloud now asks the other phone to close the account there
        assertTrue(AppHost.waitFor(() -> otherDevicePosts("/valve-sync/v1/t2/get-user-status") == 200));
    }

    /** A device of the account that can close it (a recent version, not this phone) is not shown as a low version. */
    @Test
    public void aDeviceThatCanCloseTheAccountIsNotLabelledLowVersion() throws Exception {
        RecyclerView list = openSheet().findViewById(R.id.account_list);
        TextView status = list.getChildAt(0).findViewById(R.id.status_text);
        assertEquals(app.getString(R.string.multi_account_current), status.getText().toString());
    }

    /** The page-in kept when the sheet opens reaches the statistics with the time it happened, once it opens again. */
    @Test
    public void pageInIsReportedWithItsTime() throws Exception {
        ServicesPart.collectEvent("20", "20_2001_14");
        token = AppHost.signIn(app);
        Intent open = new Intent(app, MultiAccountActivity.class);
        Robolectric.buildActivity(MultiAccountActivity.class, open).setup().destroy();
        long openedAt = app.getSharedPreferences("multi_account_pending_events", Context.MODE_PRIVATE)
                .getLong("page_in", 0);
        Robolectric.buildActivity(MultiAccountActivity.class, open).setup();
        StatisticsEntry.startStatistics(app);
        assertTrue(AppHost.waitFor(() -> pageIn() != null));
        assertEquals(String.valueOf(openedAt), String.valueOf(pageIn().get("time")).replace("\"", ""));
    }

    /** The uploaded page-in event's values, or null before it arrives. */
    private static JsonObject pageIn() {
        for (JsonObject event : ServicesPart.statisticsEvents()) {
            JsonObject map = event.getAsJsonObject("map");
            if (map != null && map.has("resource_id") && "page_in".equals(map.get("resource_id").getAsString())) {
                return map;
            }
        }
        return null;
    }

    /** The devices sheet opened from its intent after the cloud's notice. */
    private MultiAccountActivity openSheet() throws Exception {
        pushNotice();
        MultiAccountActivity sheet = Robolectric.buildActivity(MultiAccountActivity.class,
                new Intent(app, MultiAccountActivity.class)).setup().get();
        assertFalse(sheet.isFinishing());
        RecyclerView list = sheet.findViewById(R.id.account_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return sheet;
    }

    /** Another phone of the account checks in, and the cloud pushes the notice of several devices. */
    private NotificationManager pushNotice() throws Exception {
        token = AppHost.signIn(app);
        assertEquals(200, otherDevicePosts("/valve-sync/v1/t1/cloud-multi-devices-user"));
        // the app has already exchanged its request key with the cloud, as its backup-devices query does
        Thread query = new Thread(() -> com.android.ex.chips.util.CloudUtils.closeQuietly(
                com.android.ex.chips.util.CloudUtils.requestDeviceBackupInfo(app, true)));
        query.start();
        query.join(10000);

        CloudPushServiceTest.deliver(app,
                "{\"op\":\"cloud-active-device-notice\",\"content\":{\"param\":\"p-1\",\"version\":\"1\"}}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the notice", AppHost.waitFor(() -> shadowOf(notifications).getNotification(105) != null));
        return notifications;
    }

    /** Another phone of the account calls the cloud (as a phone, model PEXM00); returns the answer's code. */
    private int otherDevicePosts(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("OCLOUD-MODEL", "PEXM00");
            connection.setRequestProperty("OCLOUD-COLOROS", "V7.1");
            connection.setRequestProperty("OCLOUD-VERSION", "500");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"token\":\"" + token + "\",\"imei\":\"other-phone\"}").getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("code").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
