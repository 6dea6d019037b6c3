package com.coloros.cloud.data;

/**
 *  creates empty key-value pair objects and arrays of one backing format
 **/

public interface PacketFactory {
    /**
     * new empty key-value pair object
     **/
    Packet newKv();

    /**
     * new empty key-value pair array
     **/
    PacketArray newKvArray();
}
