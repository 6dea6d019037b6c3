/*
 * Holds two values of any types together in public fields t and r.
 */
package com.nearme.clouddisk.manager.task;

public class PackData<T, R> {
    public T t;
    public R r;

    public PackData(T first, R second) {
        this.t = first;
        this.r = second;
    }
}
