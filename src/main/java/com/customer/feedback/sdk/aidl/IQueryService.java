/*
 * Cross-process contract for the feedback query service. The Proxy writes the interface token and
 * arguments of each call into a Parcel and sends it with that method's transaction code. The
 * Stub's onTransact, on the service side, checks the token, reads the arguments in the same order,
 * runs the implementation and writes back the exception status and any result. Both ends must
 * agree on the descriptor, the codes and the argument order.
 */
package com.customer.feedback.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The feedback query service of another process: new-reply counts and notification switch per
 * app code (AIDL-style interface with its Stub and Proxy).
 */
public interface IQueryService extends IInterface {

    int getNewReplyCount(String appCode) throws RemoteException;

    void registerGetReplyCallback(IGetReplyCallback callback, String appCode) throws RemoteException;

    void enableNotify(String appCode) throws RemoteException;

    abstract class Stub extends Binder implements IQueryService {
        private static final String DESCRIPTOR = "com.customer.feedback.sdk.aidl.IQueryService";
        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, so caller and service must number
         * them identically: getNewReplyCount is the first, enableNotify the third.
         */
        static final int TRANSACTION_getNewReplyCount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerGetReplyCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_enableNotify = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQueryService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this same process returns the Stub itself here, so its calls skip
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IQueryService) {
                return (IQueryService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a caller that asks which descriptor this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getNewReplyCount:
                    // enforceInterface rejects a parcel whose token is not this descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int count = getNewReplyCount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                // Reads in the order the Proxy writes: first the callback binder, then the app
                // code. A null binder becomes a null callback.
                case TRANSACTION_registerGetReplyCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    registerGetReplyCallback(IGetReplyCallback.Stub.asInterface(binder), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableNotify:
                    data.enforceInterface(DESCRIPTOR);
                    enableNotify(data.readString());
                    reply.writeNoException();
                    return true;
                // Unknown codes go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IQueryService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getNewReplyCount(String appCode) throws RemoteException {
                // Both parcels come from the shared pool, and the finally block recycles them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appCode);
                    mRemote.transact(TRANSACTION_getNewReplyCount, data, reply, 0);
                    // readException rethrows an exception the service reported. Only then is the
                    // count read, since it follows that status in the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerGetReplyCallback(IGetReplyCallback callback, String appCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    data.writeString(appCode);
                    mRemote.transact(TRANSACTION_registerGetReplyCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableNotify(String appCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appCode);
                    mRemote.transact(TRANSACTION_enableNotify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
