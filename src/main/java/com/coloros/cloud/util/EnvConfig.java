/*
 * Reads an optional properties file in the .nearme/config folder of external storage to choose the
 * server environment and, on non-user builds, to override the DNS URL. Every public method reloads
 * the file on each call. A missing or unreadable file falls back to the defaults.
 */
package com.coloros.cloud.util;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class EnvConfig {
    private static final String TAG = "z";

    private static final String CONFIG_PATH = File.separator + ".nearme" + File.separator + "config";

    /**
     * Defaults to "1"; any key_env_type value in the file is returned unchanged.
     */
    public static String getEnvType() {
        String type = "1";
        Properties properties = loadConfig();
        if (properties != null && properties.containsKey("key_env_type")) {
            type = (String) properties.get("key_env_type");
        }
        return type;
    }

    /**
     * True only when key_env_type is exactly "0".
     */
    public static boolean isDebug() {
        boolean result = false;
        Properties properties = loadConfig();
        if (properties != null && properties.containsKey("key_env_type")) {
            String type = (String) properties.get("key_env_type");
            Log.d(TAG, "is debug ? "+"0".equals(type));
            result = "0".equals(type);
        }
        return result;
    }

    /**
     * The region-DNS service is the one fixed address of each environment (it names every other
     * host). key_dns_host in the config file (scheme://host[:port]) replaces the scheme, host and
     * port of defaultUrl on non-user builds; on user builds or without it defaultUrl is returned.
     */
    public static String getDnsUrl(String defaultUrl) {
        Properties properties = loadConfig();
        if (properties == null || !properties.containsKey("key_dns_host") || "user".equals(Build.TYPE)) {
            return defaultUrl;
        }
        String host = (String) properties.get("key_dns_host");
        int pathStart = defaultUrl.indexOf('/', defaultUrl.indexOf("://") + 3);
        return host + (pathStart < 0 ? "" : defaultUrl.substring(pathStart));
    }

    /**
     * Returns null when the file is absent or cannot be opened. If loading fails partway, the
     * partly filled Properties is still returned.
     */
    private static Properties loadConfig() {
        FileInputStream fis = null;
        Properties properties = null;

        File configFile = new File(Environment.getExternalStorageDirectory() + CONFIG_PATH, "env_config");
        if (configFile.exists()) {
            try {
                fis = new FileInputStream(configFile);
                properties = new Properties();
                properties.load(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return properties;
    }
}
