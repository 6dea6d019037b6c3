/*
 * Runs the app's CloudConfig and CloudCoverConfig against the local server. Setup appends
 * key_env_type=0 to the env_config file on external storage. It also points the cloudconfig.host
 * and cloudconfig.test.signature.key system properties at the server's base URL and ConfigPart's
 * public key. Each test puts a config into ConfigPart, triggers the app's read, and then waits
 * either for a listener callback or for the package to be served.
 */
package com.coloros.cloud.cloudconfig;

import android.app.Application;
import android.os.Environment;

import apphost.AppHost;

import cloudserver.ConfigPart;
import cloudserver.LocalCloudServer;

import com.coloros.cloud.cover.CoverPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Remote configs through the app's own CloudConfig / CloudCoverConfig in the config SDK's test environment (the
 * app's env setting; the local server's host and signing key are that environment's settings): a signed database
 * config reaches the app's typed values, a damaged package is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    private LocalCloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppHost.start(app);
        File env = new File(Environment.getExternalStorageDirectory(), ".nearme/config/env_config");
        // APPEND is used without CREATE, so the write fails if env_config does not already exist;
        // any existing lines are kept.
        Files.write(env.toPath(), "key_env_type=0\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        System.setProperty("cloudconfig.host", server.getBaseUrl());
        System.setProperty("cloudconfig.test.signature.key", ConfigPart.publicKeyHex());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so they are cleared here to keep them from reaching
        // later tests.
        System.clearProperty("cloudconfig.host");
        System.clearProperty("cloudconfig.test.signature.key");
        server.stop();
    }

    @Test
    public void configFileReachesTypedValues() throws Exception {
        ConfigPart.putConfig("sync_show_tip", 3, new String[] {"true", "104857600", "52428800"});
        AtomicReference<Object[]> tip = new AtomicReference<>();
        CloudConfig.getInstance().isShowTempratureTip(new CloudConfig.CloudCtrlListener() {
            @Override
            public void setShowTemplatureTip(boolean isCheck, long upload, long download) {
                // The callback may arrive on another thread; the AtomicReference lets the test
                // thread's polling see the value.
                tip.set(new Object[] {isCheck, upload, download});
            }

            @Override
            public void setSwitchState(boolean isCheck) {
            }
        });
        assertTrue("the config reaches the app", AppHost.waitFor(() -> tip.get() != null));
        // assertArrayEquals compares with equals, so the expected sizes must be Long values; an
        // Integer 104857600 would not match.
        assertArrayEquals(new Object[] {true, 104857600L, 52428800L}, tip.get());
    }

    @Test
    public void damagedConfigFileIsRefused() throws Exception {
        // The test compares against whatever value was stored before the run, not against a fixed
        // number.
        long before = CoverPrefUtils.getDynamicCoverTime(app);
        ConfigPart.putConfig("cloud_cover_config", 2, new String[] {"48"});
        ConfigPart.damage("cloud_cover_config");
        // The return value is ignored; the call only serves to start the fetch of
        // cloud_cover_config.
        CloudCoverConfig.getInstance().getBackupCoverTime();
        assertTrue("the package was fetched", AppHost.waitFor(() -> ConfigPart.served("cloud_cover_config")));
        // an accepted package reaches the stored cover time within this time
        for (int i = 0; i < 40; i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        // An unchanged value shows that the damaged package's "48" never reached the stored cover
        // time.
        assertEquals(before, CoverPrefUtils.getDynamicCoverTime(app));
    }
}
