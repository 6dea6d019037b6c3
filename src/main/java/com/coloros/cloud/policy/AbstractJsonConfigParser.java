/*
 * Loads a JSON configuration once at construction, reading conf/sync_policy.js from the app's
 * files directory first and, if that file cannot be opened, from the same path in the packaged
 * assets. The parsed root object is kept in config. applyConfig hands it to the subclass's
 * parseConfig, which uses readLong, readString and readBoolean to copy single primitive values
 * into a Bundle under the same key. Because the constructor does the reading and parsing, all file
 * work is finished before applyConfig is called.
 */
package com.coloros.cloud.policy;

import android.content.Context;
import android.os.Bundle;

import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class AbstractJsonConfigParser {
    private static final String TAG = "AbstractJsonConfigParser";
    private static final String CONF_FILE_PATH = "conf/sync_policy.js";
    private JsonObject config;

    AbstractJsonConfigParser(Context context) {
        InputStream inputStream = null;

        try {
            // A copy in the files directory takes precedence over the bundled asset, so the asset
            // is only a fallback.
            inputStream = new FileInputStream(new File(context.getFilesDir(), CONF_FILE_PATH));
        } catch (FileNotFoundException e) {
            // swallow
        } catch (IllegalArgumentException e) {
            LogUtil2.error(TAG, "read config file failed.conf/sync_policy.js");
        }

        // fall back to the bundled default config
        if (inputStream == null) {
            try {
                inputStream = context.getAssets().open(CONF_FILE_PATH);
            } catch (IOException e) {
                LogUtil2.error(TAG, "read config file failed.");
            }
        }

        JsonParser parser = new JsonParser();
        try {
            JsonElement jsonElement =
                    parser.parse(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Gson's getAsJsonObject throws if the document root is not a JSON object, so the file
            // must be a single top-level object.
            config = jsonElement.getAsJsonObject();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // swallow
                }
            }
        }
    }

    /**
     * Each call reuses the object parsed in the constructor; the file is not read again, so
     * changes on disk need a new parser instance.
     */
    public void applyConfig() {
        parseConfig(config);
    }

    protected abstract void parseConfig(JsonObject config);

    protected void readLong(JsonObject config, Bundle dst, String key) {
        // Gson returns null for a missing key, so absent keys leave dst unchanged; a key holding
        // an object or array makes the cast inside getAsJsonPrimitive throw.
        JsonPrimitive primitive = config.getAsJsonPrimitive(key);
        if (primitive != null) {
            // A string value is converted too, e.g. "30" gives 30L, while a non-numeric string
            // throws NumberFormatException.
            dst.putLong(key, primitive.getAsLong());
        }
    }

    protected void readString(JsonObject config, Bundle dst, String key) {
        JsonPrimitive primitive = config.getAsJsonPrimitive(key);
        if (primitive != null) {
            dst.putString(key, primitive.getAsString());
        }
    }

    protected void readBoolean(JsonObject config, Bundle dst, String key) {
        JsonPrimitive primitive = config.getAsJsonPrimitive(key);
        if (primitive != null) {
            // Gson parses a string value with Boolean.parseBoolean, so "true" gives true and any
            // other text gives false.
            dst.putBoolean(key, primitive.getAsBoolean());
        }
    }
}
