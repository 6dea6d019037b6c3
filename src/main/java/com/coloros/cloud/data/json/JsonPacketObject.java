/*
 * Adapts a Gson JsonObject to the Packet interface. Each key getter looks the key up and converts
 * the element, returning null when the key is absent, and each setter stores a primitive or the
 * toT tree of a nested packet. Nested objects and arrays come back wrapped around the element Gson
 * holds, so edits made through them reach this object. The field is package-private so
 * JsonPacketArray can read and set it directly.
 */
package com.coloros.cloud.data.json;

import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonPacketObject implements Packet<JsonElement> {
    JsonObject mJsonObject;

    public JsonPacketObject() {
        mJsonObject = new JsonObject();
    }

    private JsonElement getJsonElement(String key) {
        // has is checked first so that a missing key maps to null, which each key getter then
        // returns as its result.
        if (mJsonObject.has(key)) {
            return mJsonObject.get(key);
        }
        return null;
    }

    @Override
    public Boolean getBoolean(String key) {
        JsonElement element = getJsonElement(key);
        // Unlike getString, this does not filter JSON null, so a key holding it reaches
        // getAsBoolean, which Gson rejects with an exception.
        return element != null ? element.getAsBoolean() : null;
    }

    @Override
    public Packet<JsonElement> getKV(String key) {
        JsonPacketObject jsonPacketObject = null;
        JsonElement element = getJsonElement(key);

        // A key holding a primitive or an array gives null, the same as a missing key.
        if (element != null && element.isJsonObject()) {
            jsonPacketObject = new JsonPacketObject();
            jsonPacketObject.mJsonObject = element.getAsJsonObject();
        }

        return jsonPacketObject;
    }

    @Override
    public PacketArray<JsonElement> getKVAsArray(String key) {
        JsonPacketArray jsonPacketArray = null;

        try {
            JsonElement element = getJsonElement(key);
            if (element != null && element.isJsonArray()) {
                JsonArray jsonArray = element.getAsJsonArray();

                if (jsonArray != null) {
                    jsonPacketArray = new JsonPacketArray();
                    jsonPacketArray.parse(jsonArray);
                }
            }
        } catch (IllegalStateException e) {
            // Ignore this exception
        }

        return jsonPacketArray;
    }

    @Override
    public Number getNumber(String key) {
        JsonElement element = getJsonElement(key);
        return element != null ? element.getAsNumber() : null;
    }

    @Override
    public String getString(String key) {
        JsonElement element = getJsonElement(key);
        // JSON null and a missing key both read as null. putString with a null value stores JSON
        // null, so the null comes back unchanged.
        return (element == null || element.isJsonNull()) ? null : element.getAsString();

    }

    @Override
    public Set<String> keySet() {
        Set<Map.Entry<String, JsonElement>> entrys = mJsonObject.entrySet();
        int len = entrys.size();
        Map.Entry[] entries = new Map.Entry[len];
        entrys.toArray(entries);
        // The keys are copied into a new set, so changing the result never alters the packet.
        Set<String> result = new HashSet<>(len);
        for (int i = 0; i < len; i++) {
            result.add((String) entries[i].getKey());
        }

        return result;
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        mJsonObject.addProperty(key, value);
    }

    @Override
    public void putKV(String key, Packet<JsonElement> value) {
        // value must be non-null because its toT tree is added as is.
        mJsonObject.add(key, value.toT());
    }

    @Override
    public void putKVAsArray(String key, PacketArray<JsonElement> value) {
        mJsonObject.add(key, value.toT());
    }

    @Override
    public void putNumber(String key, Number value) {
        mJsonObject.addProperty(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mJsonObject.addProperty(key, value);
    }

    @Override
    public Packet<JsonElement> parse(JsonElement elem) {
        // Replaces the wrapped object and returns this for chaining. An element that is not a
        // JsonObject throws ClassCastException.
        mJsonObject = (JsonObject) elem;
        return this;
    }

    @Override
    public JsonObject toT() {
        return mJsonObject;
    }

}
