/*
 * Wraps a Gson JsonArray as a PacketArray whose elements are JsonPacketObject values, so callers
 * can add, read and remove key-value packets by index. JsonPacketObject.getKVAsArray builds one
 * through parse, and toT hands out the backing array so it can be nested in a parent object.
 */
package com.coloros.cloud.data.json;

import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class JsonPacketArray implements PacketArray<JsonElement> {
    private JsonArray mJsonArray;

    public JsonPacketArray() {
        mJsonArray = new JsonArray();
    }

    @Override
    public void add(Packet v) {
        // Packets of any other implementation are dropped without notice, and size does not grow
        // for them.
        if (v instanceof JsonPacketObject) {
            mJsonArray.add(((JsonPacketObject) v).mJsonObject);
        }
    }

    @Override
    public Packet get(int n) {
        JsonPacketObject jsonPacketObject;
        JsonElement element = mJsonArray.get(n);
        jsonPacketObject = new JsonPacketObject();
        // An element that is not an object, such as a number, yields an empty packet rather than
        // null.
        if (element.isJsonObject()) {
            jsonPacketObject.mJsonObject = element.getAsJsonObject();
        }
        return jsonPacketObject;
    }

    @Override
    public boolean remove(Packet v) {
        if (v instanceof JsonPacketObject) {
            return mJsonArray.remove(((JsonPacketObject) v).mJsonObject);
        } else {
            return false;
        }

    }

    @Override
    public int size() {
        return mJsonArray.size();
    }

    @Override
    public PacketArray<JsonElement> parse(JsonElement elem) {
        // An element that is not a JsonArray throws ClassCastException.
        mJsonArray = (JsonArray) elem;
        return this;
    }

    @Override
    public JsonElement toT() {
        return mJsonArray;
    }

}
