/*
 * run() hands the target to run(T) only while it is still reachable; once it has been garbage
 * collected, the task logs an error and does nothing.
 */
package com.coloros.cloud.util;

import java.lang.ref.WeakReference;

/**
 * Runnable that holds its target through a weak reference.
 */
public abstract class WeakRunnable<T> implements Runnable {
    private static final String TAG = "WeakListener";

    private final WeakReference<T> mRef;

    public WeakRunnable(T ref) {
        mRef = new WeakReference<>(ref);
    }

    @Override
    public void run() {
        T obj = mRef.get();
        if (obj == null) {
            LogUtil2.error(TAG, "mRef  is  null");
            return;
        }
        run(obj);
    }

    public abstract void run(T object);
}
