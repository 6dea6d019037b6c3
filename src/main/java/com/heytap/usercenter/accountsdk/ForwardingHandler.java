/*
 * Relays each message on its own looper to a target handler, renumbered with a fixed what code.
 */
package com.heytap.usercenter.accountsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ForwardingHandler extends Handler {
    public final Handler target;
    public final int what;

    public ForwardingHandler(Looper looper, Handler handler, int i) {
        super(looper);
        this.target = handler;
        this.what = i;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (this.target != null) {
            // Copies only obj into a fresh message, so arg1, arg2 and any data bundle are dropped.
            Message obtain = Message.obtain((Handler) null, this.what);
            obtain.obj = message.obj;
            this.target.sendMessage(obtain);
        }
    }
}
