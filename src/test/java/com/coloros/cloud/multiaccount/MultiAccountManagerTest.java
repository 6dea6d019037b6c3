package com.coloros.cloud.multiaccount;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import apphost.AppHost;

import cloudserver.LocalCloudServer;

import com.google.gson.JsonParser;
import com.oppo.usercenter.sdk.cloud.CloudGuideOperateContract;
import com.oppo.usercenter.sdk.cloud.CloudGuideService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-account check: once the account app's guide turns the backup on, the app reports its switches and
 * asks the cloud whether the account is used on several devices, which records this phone as active.
 * The rule the devices sheet marks a device by: a client older than the least version of its OS (V5 235, V6 346,
 * V7 436) is low; a missing, short or unknown OS version says nothing; an unreadable client version is low.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountManagerTest {

    @Test
    public void guideTurningBackupOnChecksInWithTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalCloudServer server = AppHost.start(app);
        try {
            AppHost.agreeLicence(app);
            String token = AppHost.signIn(app);
            assertTrue(activeDevices(server, token).isEmpty());
            // the app has already exchanged its request key with the cloud, as its backup-devices query does
            Thread query = new Thread(() -> com.android.ex.chips.util.CloudUtils.closeQuietly(
                    com.android.ex.chips.util.CloudUtils.requestDeviceBackupInfo(app, true)));
            query.start();
            query.join(10000);

            Intent intent = new Intent().setClassName(app, CloudGuideService.class.getName());
            CloudGuideService service = Robolectric.buildService(CloudGuideService.class, intent).create().get();
            Bundle merge = new Bundle();
            merge.putString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE,
                    CloudGuideOperateContract.ContactMergeStrategy.OPERATE_TYPE_START_MERGE);
            merge.putString(CloudGuideOperateContract.ContactMergeStrategy.KEY_EXTRA_START_CONTACT_MERGE_TYPE,
                    CloudGuideOperateContract.ContactMergeStrategy.KEY_CONTACT_MERGE_TYPE_NONE);
            Message msg = Message.obtain(null, CloudGuideOperateContract.MSG_WHAT_TAG_CLOUD_OPERATE);
            msg.setData(merge);
            new Messenger(service.onBind(intent)).send(msg);

            // the switches the guide turned on are uploaded 10 s later; that upload has the cloud check the devices
            assertTrue("this phone is active", AppHost.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return !activeDevices(server, token).isEmpty();
            }));
        } finally {
            server.stop();
        }
    }

    /** The account's active devices, as another phone of the account asks for them. */
    private static String activeDevices(LocalCloudServer server, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
                    + "/valve-sync/v1/t2/get-active-devices").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"token\":\"" + token + "\",\"imei\":\"other-phone\"}").getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return String.valueOf(JsonParser.parseString(body).getAsJsonObject().get("data")).replace("[]", "");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void lowVersionRule() {
        MultiAccountManager manager = MultiAccountManager.getInstance();
        assertTrue(manager.isLowVersion("V7.1", "435"));
        assertFalse(manager.isLowVersion("V7.1", "436"));
        assertTrue(manager.isLowVersion("V5.2", "234"));
        assertFalse(manager.isLowVersion("V6", "500"));
        assertTrue(manager.isLowVersion("V6", "x"));
        assertFalse(manager.isLowVersion("V9.0", "1"));
        assertFalse(manager.isLowVersion("V", "1"));
        assertFalse(manager.isLowVersion(null, "1"));
        assertFalse(manager.isLowVersion("V7", ""));
    }
}
