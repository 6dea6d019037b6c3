/*
 * Handler that holds its target through a WeakReference, so queued messages do not keep the target
 * reachable; handleMessage drops a message once the target is collected, and otherwise passes it,
 * with a strong reference for that call, to the two-argument hook that subclasses override.
 */
package com.coloros.cloud.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 说明: 通过弱引用持有对象的Handler，防止内存泄漏
 */
public class StaticHandler<T> extends Handler {
    private static final String TAG ="StaticHandler";

    protected WeakReference<T> ref;

    public StaticHandler(T ref) {
        super();
        this.ref = new WeakReference<>(ref);
    }

    public StaticHandler(T ref, Looper looper) {
        super(looper);
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = ref.get();
        if (t == null) {
            LogUtil.w(TAG, "ref.get is null.");
            return;
        }
        handleMessage(msg, t);

        super.handleMessage(msg);
    }

    protected void handleMessage(Message msg, T t) {
    }

}
