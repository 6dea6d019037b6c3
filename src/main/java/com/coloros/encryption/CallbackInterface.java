/*
 * Binder interface with one call, invokCallback(int), built on the standard Binder stub-and-proxy
 * pattern. Stub is the receiving side: onTransact checks the interface token, reads the int and
 * calls the subclass's invokCallback. CallbackProxy is the sending side: it writes the token and
 * the int and transacts code 1, falling back to a process-wide default implementation when the
 * remote does not handle the code. asInterface chooses between the local Stub and a new proxy.
 */
package com.coloros.encryption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackInterface extends IInterface {

    public void invokCallback(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements CallbackInterface {

        /**
         * The proxy writes this token first and the Stub checks it, so both ends must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.coloros.encryption.CallbackInterface";
        static final int TRANSACTION_invokCallback = 1;

        public static CallbackInterface getDefaultImpl() {
            return CallbackProxy.defaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls, and any call with null,
         * return false and change nothing.
         */
        public static boolean setDefaultImpl(CallbackInterface it) {
            if (CallbackProxy.defaultImpl == null && it != null) {
                CallbackProxy.defaultImpl = it;
                return true;
            }
            return false;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * A binder that lives in this process returns the Stub itself, so calls skip parceling; a
         * remote binder gets a new proxy on each call.
         */
        public static CallbackInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof CallbackInterface)) {
                return new CallbackProxy(iBinder);
            }
            return (CallbackInterface) queryLocalInterface;
        }

        /**
         * Code 1 runs invokCallback; INTERFACE_TRANSACTION replies with the descriptor; any other
         * code goes to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_invokCallback) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            invokCallback(data.readInt());
            reply.writeNoException();
            return true;
        }

        private static class CallbackProxy implements CallbackInterface {

            public static CallbackInterface defaultImpl;
            private IBinder remote;

            CallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void invokCallback(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(i);
                    // transact with flags 0 blocks until the reply arrives. It returns false when
                    // the remote did not handle the code, and only in that case, and only if a
                    // default implementation is set, does the call run locally instead.
                    if (this.remote.transact(TRANSACTION_invokCallback, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().invokCallback(i);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
