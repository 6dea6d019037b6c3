/*
 * Binder interface with a single call, execute, which sends an int method code and a map across
 * processes and returns a boolean. Stub is the receiving side a service extends, and Proxy is the
 * sending side a client gets from asInterface. Both sides must write and read the same fields in
 * the same order, under transaction code 1 and the same descriptor.
 */
package com.coloros.cloud.sdk.stream;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IStreamSyncRemoteAidl extends IInterface {

    boolean  execute(int methodCode,Map queryMap) throws RemoteException;

    public static abstract class Stub extends Binder implements IStreamSyncRemoteAidl {
        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.stream.IStreamSyncRemoteAidl";
        static final int TRANSACTION_execute = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStreamSyncRemoteAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // When the binder is a local Stub, queryLocalInterface returns it and calls go
                // straight to execute without parcels; otherwise a Proxy wraps the binder.
                return (IStreamSyncRemoteAidl) (iin != null && iin instanceof IStreamSyncRemoteAidl ? (IStreamSyncRemoteAidl) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int methodCode = data.readInt();
                    // The map is read with Stub's class loader, so its values must be types that
                    // loader can load.
                    Map loginInfoMap = data.readHashMap(Stub.class.getClassLoader());
                    boolean result = this.execute(methodCode, loginInfoMap);
                    reply.writeNoException();
                    // writeNoException comes first so that the proxy's readException finds no
                    // error before it reads this 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IStreamSyncRemoteAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean execute(int methodCode, Map loginInfoMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(methodCode);
                    _data.writeMap(loginInfoMap);
                    // Flags 0 makes a two-way call that blocks until the stub has replied.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
