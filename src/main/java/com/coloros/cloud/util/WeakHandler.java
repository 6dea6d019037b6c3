/*
 * Handler that holds its target only weakly, so queued messages do not keep it alive; messages
 * that arrive after the target is collected are dropped.
 */
package com.coloros.cloud.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Weak reference Handler
 * @param <T> the object class
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mRef;

    public WeakHandler(Looper mainLooper, T ref) {
        super(mainLooper);
        mRef = new WeakReference<>(ref);
    }

    /**
     * Binds to the calling thread's looper, so it must be created on a thread that has one.
     */
    public WeakHandler(T ref) {
        mRef = new WeakReference<>(ref);
    }

    @Override
    final public void handleMessage(Message msg) {
        T obj = mRef.get();
        if (obj == null) {
            return;
        }
        handleMessage(msg, obj);
    }

    protected abstract void handleMessage(Message msg, T object);
}
