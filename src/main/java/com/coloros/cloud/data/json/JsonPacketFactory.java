/*
 * Lazily creates one shared factory that hands out empty Gson-backed packets: a JsonPacketObject
 * from newKv and a JsonPacketArray from newKvArray.
 */
package com.coloros.cloud.data.json;

import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;

public class JsonPacketFactory implements PacketFactory {

    private static volatile JsonPacketFactory sInstance;


    private JsonPacketFactory() {
    }

    public static JsonPacketFactory getInstance() {
        // Double-checked locking: the volatile field keeps a second thread from seeing a
        // half-built instance.
        if (sInstance == null) {
            synchronized (JsonPacketFactory.class) {
                if (sInstance == null) {
                    sInstance = new JsonPacketFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Packet newKv() {
        return new JsonPacketObject();
    }

    @Override
    public PacketArray newKvArray() {
        return new JsonPacketArray();
    }
}
