/*
 * Binder callback contract with two calls, onError and onResult. A Proxy marshals the arguments
 * after the interface token and sends them under a transaction code. The receiving Stub's
 * onTransact checks the token, reads the arguments back in the same order and dispatches to the
 * subclass. Stub.asInterface hands back the local object when the binder lives in this process and
 * wraps it in a Proxy otherwise. A process-wide default implementation, which can be set only
 * once, takes a call when transact returns false.
 */
package com.coloros.cloud.sdk.realtimeocr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOcrObserver extends IInterface {

    public abstract void onError(int errorCode, String errMsg) throws RemoteException;

    public abstract void onResult(CloudOcrResult cloudOcrResult) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so passing it where a binder is written
     * sends a null binder.
     */
    class Default implements IOcrObserver {
        @Override
        public void onError(int errorCode, String errMsg) throws RemoteException {
        }

        @Override
        public void onResult(CloudOcrResult cloudOcrResult) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IOcrObserver {
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.realtimeocr.IOcrObserver";
        /**
         * Wire codes shared by Proxy and Stub: onError is 1 and onResult is 2, and both sides must
         * agree on them.
         */
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // asInterface in the same process skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IOcrObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null match means the binder is a local Stub, so it is called directly without
            // parceling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IOcrObserver) {
                return (IOcrObserver)iInterface;
            }
            return new Proxy(iBinder);
        }

        public static IOcrObserver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IOcrObserver iOcrObserver) {
            // Succeeds only the first time a non-null implementation is given; later calls and
            // null arguments return false and leave the stored one unchanged.
            if (Proxy.sDefaultImpl == null && iOcrObserver != null) {
                Proxy.sDefaultImpl = iOcrObserver;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 are handled below, INTERFACE_TRANSACTION is answered with the
            // descriptor, and any other code goes to Binder.onTransact.
            if (code != TRANSACTION_onError) {
                if (code != TRANSACTION_onResult) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, parcel, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // enforceInterface rejects a parcel whose interface token is not DESCRIPTOR before
                // any argument is read.
                parcel.enforceInterface(DESCRIPTOR);
                CloudOcrResult result;
                // The leading int is a presence flag: Proxy.onResult writes 0 for a null result,
                // so 0 here yields null and any other value is followed by the result's fields.
                if (parcel.readInt() != 0) {
                    result = CloudOcrResult.CREATOR.createFromParcel(parcel);
                } else {
                    result = null;
                }
                onResult(result);
                // Writing no-exception marks success, so the proxy's readException returns
                // normally.
                reply.writeNoException();
                return true;
            }
            // Reads errorCode and then errMsg, the order in which Proxy.onError writes them.
            parcel.enforceInterface(DESCRIPTOR);
            onError(parcel.readInt(), parcel.readString());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IOcrObserver {
            /**
             * Static, so one fallback is shared by every Proxy in the process; Stub.getDefaultImpl
             * and setDefaultImpl read and write it.
             */
            public static IOcrObserver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(int errorCode, String errMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(errorCode);
                    parcel.writeString(errMsg);
                    // transact with flags 0 waits for the reply. A false return with a default set
                    // hands the call to the default, and the reply is never read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onError, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(errorCode, errMsg);
                        return;
                    }
                    // Rethrows an exception recorded in the reply by the receiving side; after
                    // writeNoException it returns normally.
                    reply.readException();
                    return;
                }
                finally {
                    // Runs on every path, including the early return and thrown exceptions, so
                    // both pooled parcels go back to the pool.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onResult(CloudOcrResult cloudOcrResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Null is sent as flag 0 with no fields. Otherwise flag 1 precedes the fields
                    // in the order that CloudOcrResult.readFromParcel expects.
                    if (cloudOcrResult != null) {
                        parcel.writeInt(1);
                        cloudOcrResult.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_onResult, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(cloudOcrResult);
                        return;
                    }
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
