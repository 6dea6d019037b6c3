/*
 * Defines a Binder interface for recycling, restoring and permanently deleting items named by a
 * list of strings plus one more string, with each call returning a list of strings. Callers turn
 * an IBinder into this interface with Stub.asInterface. That gives the local Stub when the binder
 * lives in the same process, and otherwise a Proxy that packs the arguments into a Parcel and
 * sends transaction code 1, 2 or 3. Stub.onTransact unpacks the same fields in the same order and
 * calls the subclass's implementation. A static fallback implementation, which can be set only
 * once, takes a Proxy call when the remote side reports the transaction as unhandled.
 */
package com.oppo.gallery3d.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISyncGallery3d extends IInterface {
    public List<String> deleteRecycled(List<String> list, String str) throws RemoteException;

    public List<String> recycle(List<String> list, String str) throws RemoteException;

    public List<String> restore(List<String> list, String str) throws RemoteException;

    /**
     * Base class for the serving side: a subclass supplies the three operations and is handed out
     * as an IBinder, while the static members build client proxies and hold the fallback.
     */
    public abstract class Stub extends Binder implements ISyncGallery3d {
        private static final String DESCRIPTOR = "com.oppo.gallery3d.sync.ISyncGallery3d";
        /**
         * Proxy sends these codes and onTransact matches them as the literals 1, 2 and 3, so both
         * sides must keep the same values.
         */
        static final int TRANSACTION_deleteRecycled = 3;
        static final int TRANSACTION_recycle = 1;
        static final int TRANSACTION_restore = 2;

        /**
         * Returns null for a null binder, the object itself when the binder is a local
         * ISyncGallery3d registered under this descriptor, and a new Proxy otherwise, so
         * in-process calls skip parceling.
         */
        public static ISyncGallery3d asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oppo.gallery3d.sync.ISyncGallery3d");
            if (iin == null || !(iin instanceof ISyncGallery3d)) {
                return new Proxy(obj);
            }
            return (ISyncGallery3d) iin;
        }

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface on it
            // returns this and asInterface hands back the object without a Proxy.
            attachInterface(this, "com.oppo.gallery3d.sync.ISyncGallery3d");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // IBinder.INTERFACE_TRANSACTION is answered with the descriptor alone and
                        // reads no interface token.
                        if (code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.oppo.gallery3d.sync.ISyncGallery3d");
                        return true;
                    }
                    // enforceInterface throws when the caller's token is not this descriptor,
                    // before any argument is read.
                    data.enforceInterface("com.oppo.gallery3d.sync.ISyncGallery3d");
                    List<String> result = deleteRecycled(data.createStringArrayList(), data.readString());
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                data.enforceInterface("com.oppo.gallery3d.sync.ISyncGallery3d");
                List<String> restored = restore(data.createStringArrayList(), data.readString());
                reply.writeNoException();
                reply.writeStringList(restored);
                return true;
            }
            data.enforceInterface("com.oppo.gallery3d.sync.ISyncGallery3d");
            List<String> recycled = recycle(data.createStringArrayList(), data.readString());
            reply.writeNoException();
            reply.writeStringList(recycled);
            return true;
        }

        private static class Proxy implements ISyncGallery3d {
            /**
             * Fallback shared by all Proxy instances, written only through setDefaultImpl.
             */
            public static ISyncGallery3d defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.oppo.gallery3d.sync.ISyncGallery3d
            public List<String> recycle(List<String> uriList, String username) throws RemoteException {
                // Both Parcels come from the pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.gallery3d.sync.ISyncGallery3d");
                    _data.writeStringList(uriList);
                    _data.writeString(username);
                    // A false return from transact means the remote side did not handle code 1,
                    // and only then, with a fallback set, does the call go to the fallback with
                    // the same arguments. Otherwise readException rethrows any exception the
                    // server wrote, and the result list is read back.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().recycle(uriList, username);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oppo.gallery3d.sync.ISyncGallery3d
            public List<String> restore(List<String> uriList, String username) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.gallery3d.sync.ISyncGallery3d");
                    _data.writeStringList(uriList);
                    _data.writeString(username);
                    // Same handling as recycle, for code 2.
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().restore(uriList, username);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oppo.gallery3d.sync.ISyncGallery3d
            public List<String> deleteRecycled(List<String> uriList, String username) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.gallery3d.sync.ISyncGallery3d");
                    _data.writeStringList(uriList);
                    _data.writeString(username);
                    // Same handling as recycle, for code 3.
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    return Stub.getDefaultImpl().deleteRecycled(uriList, username);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ISyncGallery3d getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static boolean setDefaultImpl(ISyncGallery3d impl) {
            // Takes the fallback only once: it returns false and keeps the old value when one is
            // already set or the argument is null, so a second call with a new object returns
            // false.
            if (Proxy.defaultImpl != null || impl == null) {
                return false;
            }
            Proxy.defaultImpl = impl;
            return true;
        }
    }

    /**
     * Does nothing, and returns null from every method, asBinder included.
     */
    public class Default implements ISyncGallery3d {
        @Override // com.oppo.gallery3d.sync.ISyncGallery3d
        public List<String> recycle(List<String> list, String str) throws RemoteException {
            return null;
        }

        @Override // com.oppo.gallery3d.sync.ISyncGallery3d
        public List<String> restore(List<String> list, String str) throws RemoteException {
            return null;
        }

        @Override // com.oppo.gallery3d.sync.ISyncGallery3d
        public List<String> deleteRecycled(List<String> list, String str) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
