package com.coloros.cloud.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler implementation that keeps a WeakReference to another object that you can execution an
 * abstract method upon receiving a message
 *
 */
public abstract class WeakHandler<T> extends Handler {
    /**
     * Held weakly, so queued messages do not keep the target alive and it can still be collected.
     */
    private final WeakReference<T> mRef;

    /**
     * Do not place any initialization for your own object here, since this is called before any of your objects constructors have executed
     *
     * @param ref The object reference
     */
    public WeakHandler(T ref) {
        mRef = new WeakReference<T>(ref);
    }

    public WeakHandler(Looper looper, T ref) {
        super(looper);
        mRef = new WeakReference<T>(ref);
    }

    /**
     * handle message
     *
     * @param msg message msg
     * @param ref ref object
     */
    protected abstract void handleMessage(Message msg, T ref);

    /**
     * Final, so subclasses handle messages through the two-argument form, which runs only while
     * the target exists.
     */
    @Override
    public final void handleMessage(Message msg) {
        // The target may already have been collected. In that case the message is dropped without
        // a call.
        T ref = mRef.get();
        if (ref == null) {
            return;
        }
        handleMessage(msg, ref);
    }
}
