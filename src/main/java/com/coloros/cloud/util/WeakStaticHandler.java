/*
 * Handler base that holds its target through a WeakReference, so queued messages do not keep the
 * target alive. Once the target is collected, messages are logged and dropped. Subclasses override
 * onMessage, which receives the still-live target.
 */
package com.coloros.cloud.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakStaticHandler<T> extends Handler {
    protected WeakReference<T> target;

    public WeakStaticHandler(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    /**
     * Binds to the calling thread's Looper, which must exist; otherwise the Handler constructor
     * throws.
     */
    public WeakStaticHandler(T target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T ref = target.get();

        if (ref == null) {
            LogUtil2.warning("StaticHandler", "ref.get is null.");
            return;
        }

        onMessage(msg, ref);
        super.handleMessage(msg);
    }

    protected void onMessage(Message msg, T ref) {
    }
}
