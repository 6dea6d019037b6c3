/*
 * Defines a Binder interface with one call that asks a remote service for an id string, given a
 * package name and an id type. It also holds the server-side Stub, which unpacks incoming
 * transactions, and the client-side Proxy, which packs outgoing ones. A caller gets an
 * IOpenIdService through Stub.asInterface from the IBinder of a bound service. In the same process
 * that is the Stub itself; otherwise it is a Proxy that writes both strings, in order, into a
 * Parcel. The order the Proxy writes the arguments in must match the order onTransact reads them.
 */
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The device-id service of the system (another program): ids such as "DUID" per calling package
 * (AIDL-style interface with its Stub and Proxy).
 */
public interface IOpenIdService extends IInterface {

    String getSerID(String packageName, String type) throws RemoteException;

    abstract class Stub extends Binder implements IOpenIdService {
        /**
         * The Proxy writes this text as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same descriptor.
         */
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenIdService";
        static final int TRANSACTION_getSerID = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub registered under the same descriptor is returned
         * directly, so no marshalling happens.
         */
        public static IOpenIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenIdService) {
                return (IOpenIdService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor, which lets a client check which
            // interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getSerID) {
                data.enforceInterface(DESCRIPTOR);
                // The two readString calls run left to right, matching the Proxy writing
                // packageName and then type.
                String id = getSerID(data.readString(), data.readString());
                // The no-exception status goes before the result, because the Proxy calls
                // readException before it reads the id.
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOpenIdService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getSerID(String packageName, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(type);
                    mRemote.transact(TRANSACTION_getSerID, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before any
                    // id is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
