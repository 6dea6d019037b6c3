/*
 * Defines a Binder callback through which a task's state change is reported as two strings and an
 * int, and through which the end of a release step is signalled. Stub.asInterface gives the local
 * object in the same process and a Proxy otherwise. The Proxy writes the token and the arguments
 * into a Parcel and sends code 1 or 2, and Stub.onTransact reads them back in the same order
 * before calling the subclass. Both calls pass flag 0, so the Proxy waits for the reply and
 * rethrows any exception written there. A static fallback, set once, takes calls the remote side
 * leaves unhandled.
 */
package com.oppo.gallery3d.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {
    public void onTaskStateChanged(String str, String str2, int i) throws RemoteException;

    public void releaseCshotDone() throws RemoteException;

    /**
     * Serving-side base class whose subclass implements both callbacks and is passed to the other
     * process as an IBinder.
     */
    public abstract class Stub extends Binder implements ITaskCallback {
        private static final String DESCRIPTOR = "com.oppo.gallery3d.sync.ITaskCallback";
        /**
         * These values must match the literals 1 and 2 that onTransact tests and Proxy sends.
         */
        static final int TRANSACTION_onTaskStateChanged = 1;
        static final int TRANSACTION_releaseCshotDone = 2;

        /**
         * Returns null for a null binder, the local ITaskCallback when one is registered under
         * this descriptor, and a new Proxy otherwise.
         */
        public static ITaskCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oppo.gallery3d.sync.ITaskCallback");
            if (iin == null || !(iin instanceof ITaskCallback)) {
                return new Proxy(obj);
            }
            return (ITaskCallback) iin;
        }

        public Stub() {
            // Registering under the descriptor lets asInterface return this object directly inside
            // the same process.
            attachInterface(this, "com.oppo.gallery3d.sync.ITaskCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and no token
                    // check.
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("com.oppo.gallery3d.sync.ITaskCallback");
                    return true;
                }
                data.enforceInterface("com.oppo.gallery3d.sync.ITaskCallback");
                releaseCshotDone();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.oppo.gallery3d.sync.ITaskCallback");
            onTaskStateChanged(data.readString(), data.readString(), data.readInt());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITaskCallback {
            /**
             * Fallback shared by every Proxy, set only through setDefaultImpl.
             */
            public static ITaskCallback defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.oppo.gallery3d.sync.ITaskCallback
            public void onTaskStateChanged(String taskName, String message, int taskState) throws RemoteException {
                // The pooled Parcels are returned in finally whether the call succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.gallery3d.sync.ITaskCallback");
                    _data.writeString(taskName);
                    _data.writeString(message);
                    _data.writeInt(taskState);
                    // The call goes to the fallback only when transact reports code 1 unhandled
                    // and a fallback exists. Otherwise readException rethrows a server-side
                    // exception, and nothing more is read because the method returns void.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onTaskStateChanged(taskName, message, taskState);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oppo.gallery3d.sync.ITaskCallback
            public void releaseCshotDone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oppo.gallery3d.sync.ITaskCallback");
                    // Same fallback rule as onTaskStateChanged, for code 2, whose Parcel holds
                    // only the token.
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().releaseCshotDone();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ITaskCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static boolean setDefaultImpl(ITaskCallback impl) {
            // Returns false and leaves the field unchanged when a fallback is already set or the
            // argument is null, so the first non-null value stays for good.
            if (Proxy.defaultImpl != null || impl == null) {
                return false;
            }
            Proxy.defaultImpl = impl;
            return true;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null.
     */
    public class Default implements ITaskCallback {
        @Override // com.oppo.gallery3d.sync.ITaskCallback
        public void onTaskStateChanged(String str, String str2, int i) throws RemoteException {
        }

        @Override // com.oppo.gallery3d.sync.ITaskCallback
        public void releaseCshotDone() throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
