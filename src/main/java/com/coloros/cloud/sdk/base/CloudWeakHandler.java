/*
 * Handler base that sets this SDK's class loader on each message's data Bundle before passing the
 * message on to subclasses through handleMessages.
 */
package com.coloros.cloud.sdk.base;

import android.content.Context;
import android.os.Message;

public abstract class CloudWeakHandler<T extends Context> extends WeakHandler {

    public CloudWeakHandler(T context) {
        super(context);
    }

    @Override
    protected void handleMessage(Message msg, Object context) {
        if (msg != null) {
            msg.getData().setClassLoader(CloudWeakHandler.class.getClassLoader());
        }
        handleMessages(msg);
    }

    protected abstract void handleMessages(Message msg);
}
