/*
 * Wraps a possibly null JSONObject, so that lookups of absent or null keys return null, 0 or a
 * given default instead of throwing.
 */
package com.heytap.statistics.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonReader {
    private JSONObject json;

    private SafeJsonReader(JSONObject json) {
        this.json = json;
    }

    public static SafeJsonReader wrap(JSONObject json) {
        return new SafeJsonReader(json);
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        // A present value that is not an array still throws JSONException. getJsonObject differs
        // here: it returns null for a non-object.
        return isMissing(key) ? null : json.getJSONArray(key);
    }


    public JSONObject getJsonObject(String key) {
        return isMissing(key) ? null : json.optJSONObject(key);
    }


    public Long getLong(String key) throws JSONException {
        // Returns 0 when the key is missing; a present value that cannot be read as a number
        // throws.
        return isMissing(key) ? 0 : json.getLong(key);
    }

    public String getString(String key) {
        return isMissing(key) ? null : json.optString(key);
    }


    // Returns true if the given value is absent or null.
    public boolean isMissing(String key) {
        return json == null || json.isNull(key) || json.opt(key) == null;
    }

    @Override
    public String toString() {
        // Gives "null" when the wrapped object is null.
        return String.valueOf(json);
    }

    public int getInt(String key) throws JSONException {
        return isMissing(key) ? 0 : json.getInt(key);
    }

    public int getIntOrDefault(String key, int defaultValue) throws JSONException {
        if (isMissing(key)) {
            return defaultValue;
        } else if (json.has(key)) {
            // A present value that is not a number also gives the default.
            return json.optInt(key, defaultValue);
        }
        return defaultValue;
    }


}
