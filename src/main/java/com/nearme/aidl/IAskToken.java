/*
 * Binder interface with one synchronous call. The client's Proxy writes the interface token and a
 * callback binder into a Parcel, transacts, and reads back an optional UserEntity. A service's
 * Stub reads that parcel in onTransact, calls reqToken and writes the reply. asInterface returns
 * the object itself when the binder lives in the same process, and a Proxy otherwise. Stub and
 * Proxy must agree on DESCRIPTOR, the transaction code and the field order.
 */
package com.nearme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Token service of the account app (another program), for account apps older than version 230:
 * returns the signed-in user and token; when nobody is signed in, it may first start its sign-in
 * page through the callback (AIDL-style interface with its Stub and Proxy).
 */
public interface IAskToken extends IInterface {

    /**
     * Through a Proxy the caller blocks until the service replies. A null callback arrives on the
     * service side as null.
     */
    UserEntity reqToken(ICallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements IAskToken {
        private static final String DESCRIPTOR = "com.nearme.aidl.IAskToken";
        /**
         * The only method maps to FIRST_CALL_TRANSACTION. Any other code except
         * INTERFACE_TRANSACTION falls through to Binder's default handling.
         */
        static final int TRANSACTION_reqToken = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAskToken asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the Stub only when obj was created in this process, so
            // such calls skip parceling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAskToken) {
                return (IAskToken) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lets a caller ask which interface the binder implements; the
            // answer is DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_reqToken) {
                // enforceInterface throws SecurityException if the caller wrote a different
                // interface token, which rejects parcels meant for another interface.
                data.enforceInterface(DESCRIPTOR);
                UserEntity entity = reqToken(ICallBack.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // A leading int tells whether a UserEntity follows: 1 and then its fields, or 0
                // for null. The Proxy reads it back the same way.
                if (entity != null) {
                    reply.writeInt(1);
                    entity.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAskToken {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public UserEntity reqToken(ICallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // Flags 0 make the call synchronous: transact returns once the remote
                    // onTransact has filled reply.
                    mRemote.transact(TRANSACTION_reqToken, data, reply, 0);
                    // readException rethrows an exception the service wrote in place of
                    // writeNoException, before any data is read.
                    reply.readException();
                    return reply.readInt() != 0 ? UserEntity.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels return to the pool whether transact succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
