/*
 * Binder interface going the other way from the token requests. The client implements the Stub and
 * passes its binder inside a token request, and the service calls it back through a Proxy to start
 * an activity in the client. The call carries two strings, a package name and an action, and
 * returns nothing. asInterface wraps a remote binder and returns a local one as it is.
 */
package com.nearme.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that the account app (another program) is handed with a token request: it asks the
 * client to start one of the account app's screens (the sign-in page) from the client's context
 * (AIDL-style interface with its Stub and Proxy).
 */
public interface ICallBack extends IInterface {

    /**
     * Runs in the client while the service's token request is still pending, on a binder thread
     * rather than the UI thread.
     */
    void myStartActivity(String packageName, String action) throws RemoteException;

    abstract class Stub extends Binder implements ICallBack {
        private static final String DESCRIPTOR = "com.nearme.aidl.ICallBack";
        static final int TRANSACTION_myStartActivity = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the callback was created in this process, the local Stub is returned and no
            // parceling happens.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallBack) {
                return (ICallBack) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_myStartActivity) {
                data.enforceInterface(DESCRIPTOR);
                // The two strings come back in written order: packageName first, then action.
                myStartActivity(data.readString(), data.readString());
                // The reply carries only the exception header, since the method returns nothing.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICallBack {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void myStartActivity(String packageName, String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token must come first; enforceInterface on the Stub side
                    // checks it before reading the strings.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(action);
                    // The call is synchronous, so the service waits until the client's
                    // myStartActivity has returned.
                    mRemote.transact(TRANSACTION_myStartActivity, data, reply, 0);
                    // Even for this void method, readException has to run so that an exception
                    // thrown in the client reaches the service as a RemoteException subclass or
                    // runtime exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
