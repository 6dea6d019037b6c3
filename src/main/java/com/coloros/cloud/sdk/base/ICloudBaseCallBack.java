/*
 * Binder interface for a single callback that carries a result Map from the cloud service back to
 * the caller. Stub is the receiving side: onTransact checks the interface token, unparcels the map
 * and calls cloudServiceCallBack. Proxy is the sending side that writes the token and map and
 * makes a blocking transact. asInterface returns the local Stub within the same process and wraps
 * a remote binder in a Proxy otherwise. A default implementation, set at most once, receives the
 * call when the remote does not handle the transaction.
 */
package com.coloros.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Callback interface through which the cloud service returns results.
 */
public interface ICloudBaseCallBack extends IInterface {
    /**
     * Delivers the result map of a cloud service call.
     *
     * @param data result map
     * @throws RemoteException
     */
    void cloudServiceCallBack(Map data) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ICloudBaseCallBack {

        /**
         * Both sides must use this exact string: the proxy writes it as the interface token and
         * onTransact enforces it.
         */
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.base.ICloudBaseCallBack";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.coloros.cloud.sdk.base.ICloudBaseCallBack interface,
         * generating a proxy if needed.
         */
        public static ICloudBaseCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process the binder is the Stub itself, so calls go directly without
            // parceling.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICloudBaseCallBack))) {
                return ((ICloudBaseCallBack) iin);
            }
            return new Stub.Proxy(obj);
        }

        public static ICloudBaseCallBack getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ICloudBaseCallBack impl) {
            // Only the first non-null implementation is accepted.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so callers can check which interface the
                // binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_cloudServiceCallBack: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                    // data is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the SDK's class loader so map values of SDK classes can be unparceled.
                    Map callReturnInfo = data.readHashMap(Stub.class.getClassLoader());
                    this.cloudServiceCallBack(callReturnInfo);
                    // The proxy's readException expects this header; without it the reply would be
                    // read wrongly.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The only call code; it must be identical in Stub and Proxy.
         */
        static final int TRANSACTION_cloudServiceCallBack = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements ICloudBaseCallBack {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the result map to the remote side.
             *
             * @param callReturnInfo result map
             * @throws RemoteException
             */
            public void cloudServiceCallBack(Map callReturnInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(callReturnInfo);
                    // Flags 0 make this a blocking two-way call; status false means the remote did
                    // not handle the code, so the default implementation is used if one was set.
                    boolean status = mRemote.transact(Stub.TRANSACTION_cloudServiceCallBack, data, reply, 0);
                    if ((!status && getDefaultImpl() != null)) {
                        getDefaultImpl().cloudServiceCallBack(callReturnInfo);
                        return;
                    }
                    // Rethrows on the caller's side any exception that the remote wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static ICloudBaseCallBack sDefaultImpl;
        }

    }

    /**
     * No-op implementation whose asBinder is null, so it cannot be sent across processes.
     */
    class Default implements ICloudBaseCallBack {

        @Override
        public void cloudServiceCallBack(Map callReturnInfo) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
