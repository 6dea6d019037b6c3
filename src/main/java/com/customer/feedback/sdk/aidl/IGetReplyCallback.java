package com.customer.feedback.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that the feedback query service holds for an app (AIDL-style interface).
 */
public interface IGetReplyCallback extends IInterface {

    abstract class Stub extends Binder implements IGetReplyCallback {
        static final String DESCRIPTOR = "com.customer.feedback.sdk.aidl.IGetReplyCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
