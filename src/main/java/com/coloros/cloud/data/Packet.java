package com.coloros.cloud.data;

import java.util.Set;

/**
 *  key-value pair json object
 **/

public interface Packet<T> {
    /**
     * Replaces this packet's contents with elem and returns the same instance, so the call can be
     * chained after construction.
     */
    Packet<T> parse(T elem);

    /**
     *  get key-value pair value as Boolean
     **/
    Boolean getBoolean(String key);

    /**
     *   get key-value pair value as Packet
     **/
    Packet<T> getKV(String key);

    /**
     * get key-value pair value as PacketArray
     **/
    PacketArray<T> getKVAsArray(String key);

    /**
     * get key-value as Number(have double valued interface)
     **/
    Number getNumber(String key);

    /**
     * get key-value as String
     **/
    String getString(String key);

    /**
     * get all keys, which is in PacketObject
     **/
    Set<String> keySet();

    /**
     * set key-value pair as boolean value
     **/
    void putBoolean(String key, Boolean value);

    /**
     * set key-value pair as Packet Object value
     **/
    void putKV(String key, Packet<T> value);

    /**
     * set key-value pair as Packet Array value
     **/
    void putKVAsArray(String key, PacketArray<T> value);

    /**
     * set key-value pair as Number
     **/
    void putNumber(String key, Number value);

    /**
     * set key-value pair as String
     **/
    void putString(String key, String value);

    /**
     * Returns the backing element; implementations nest one packet inside another by adding this
     * value.
     */
    T toT();
}
