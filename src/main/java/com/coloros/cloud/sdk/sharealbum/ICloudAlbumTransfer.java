/*
 * Defines the shared-album binder interface in AIDL shape: a caller gets a Proxy from asInterface,
 * each Proxy method writes the interface token and its arguments into a Parcel and sends them
 * under a fixed transaction code, and the Stub's onTransact reads them back in the same order,
 * calls the service's implementation and writes the result. Argument order, codes and descriptor
 * must stay identical on both sides, or the service reads the wrong values or rejects the call.
 */
package com.coloros.cloud.sdk.sharealbum;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Shared-album binder for other apps (CloudShareAlbumService): open the share pages, create an
 * album, list the new albums (JSON of AlbumOriginData) and count the new updates.
 */
public interface ICloudAlbumTransfer extends IInterface {
    /**
     * The three map methods send the map with writeMap and return nothing, so the caller learns
     * only whether the service threw.
     */
    void jump2ShareMain(Map map) throws RemoteException;

    void Jump2MomentsPage(Map map) throws RemoteException;

    void createNewShareAlbum(Map map) throws RemoteException;

    /**
     * limit travels as a plain int and the callback as a binder; the String answer comes back as
     * written, null included.
     */
    String getNewShareAlbum(ICloudAlbumCallBack back, int limit) throws RemoteException;

    int getNewUpdate() throws RemoteException;

    /** Local side: a service subclasses it; calls from other processes arrive in onTransact. */
    abstract class Stub extends Binder implements ICloudAlbumTransfer {
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.sharealbum.ICloudAlbumTransfer";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order; inserting or
         * reordering one shifts the rest and breaks any caller whose copy of these codes differs.
         */
        static final int TRANSACTION_jump2ShareMain = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_Jump2MomentsPage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createNewShareAlbum = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getNewShareAlbum = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getNewUpdate = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAlbumTransfer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAlbumTransfer) {
                return (ICloudAlbumTransfer) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_jump2ShareMain: {
                    // Throws a SecurityException unless the parcel starts with the token the Proxy
                    // wrote through writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    // The map is read with this class's loader so values of app classes inside it
                    // can be rebuilt; the Proxy side writes it with writeMap.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    jump2ShareMain(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_Jump2MomentsPage: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    Jump2MomentsPage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createNewShareAlbum: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    createNewShareAlbum(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getNewShareAlbum: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned into an interface by the
                    // callback Stub's asInterface, so a null binder gives a null callback.
                    ICloudAlbumCallBack _arg0 = ICloudAlbumCallBack.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    String _result = getNewShareAlbum(_arg0, _arg1);
                    reply.writeNoException();
                    // The reply holds the no-exception marker first and the result after it, the
                    // order in which the Proxy calls readException and readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getNewUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getNewUpdate();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudAlbumTransfer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void jump2ShareMain(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(map);
                    // Flag 0 makes the call synchronous: transact returns once the service has
                    // written the reply.
                    remote.transact(TRANSACTION_jump2ShareMain, _data, _reply, 0);
                    // Rethrows on this side an exception the service side wrote into the reply;
                    // otherwise it consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool through obtain and go back in
                    // finally, also when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void Jump2MomentsPage(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(map);
                    remote.transact(TRANSACTION_Jump2MomentsPage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createNewShareAlbum(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(map);
                    remote.transact(TRANSACTION_createNewShareAlbum, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getNewShareAlbum(ICloudAlbumCallBack back, int limit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder(back != null ? back.asBinder() : null);
                    _data.writeInt(limit);
                    remote.transact(TRANSACTION_getNewShareAlbum, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNewUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getNewUpdate, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, matching the write order in onTransact.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
