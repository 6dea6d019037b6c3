package com.coloros.cloud.data;

/**
 *  key-value pair json array
 **/

public interface PacketArray<T> {
    /**
     * append a Packet to the array
     **/
    void add(Packet<T> v);

    /**
     * get the Packet at index n
     **/
    Packet<T> get(int n);

    /**
     * remove a Packet from the array
     **/
    boolean remove(Packet<T> v);

    /**
     * number of Packets in the array
     **/
    int size();

    /**
     * Replaces this array's contents with elem and returns the same instance.
     */
    PacketArray<T> parse(T elem);

    /**
     * Returns the backing element.
     */
    T toT();
}
