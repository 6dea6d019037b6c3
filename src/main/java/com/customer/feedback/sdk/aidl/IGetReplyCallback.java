/*
 * Binder plumbing for the reply callback an app hands to the query service: Stub tags a local
 * object with the descriptor, and asInterface returns that object for a same-process binder or
 * wraps any other binder in a Proxy.
 */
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

        /**
         * Null gives null, which is what the service receives when the caller registers no
         * callback.
         */
        public static IGetReplyCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGetReplyCallback) {
                return (IGetReplyCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IGetReplyCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
