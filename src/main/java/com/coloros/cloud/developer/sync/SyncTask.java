package com.coloros.cloud.developer.sync;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the device identity that DeviceIdentity stored in identity.properties for the developer
 * sync tools.
 */
public class SyncTask {
    private static final String IDENTITY_FILE = "identity.properties";

    private SyncTask() {
    }

    /**
     * The stored "imei", or null when none was stored yet (DeviceIdentity then generates one).
     */
    public static String readImei(Context context) {
        File file = new File(StoragePaths.getConfigDir(), IDENTITY_FILE);
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty("imei");
    }
}
