/*
 * Defines a Binder interface with three boolean calls that send a caller string, an integer code
 * and a map across processes, together with the local Stub that receives them and the Proxy that
 * sends them. A client wraps a remote IBinder with Stub.asInterface. That returns the local object
 * when the binder lives in the same process, and a Proxy otherwise. Each Proxy method writes the
 * interface token and its arguments in a fixed order, calls transact with a code from the Stub,
 * then reads an exception header and an int result; onTransact reads the same fields in the same
 * order and dispatches to the implementation. execute1 also gets its second map back in the reply,
 * and execute2 sends a callback binder. When transact returns false and a fallback was registered
 * through setDefaultImpl, the Proxy calls that fallback instead.
 */
package com.coloros.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * 云端AIDL
 *
 */
public interface ICloudBaseTunnelAidl extends IInterface {
    abstract class Stub extends Binder implements ICloudBaseTunnelAidl {
        /**
         * Token written first in every request and checked by enforceInterface on the receiving
         * side; both sides must match it exactly, and it is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.base.ICloudBaseTunnelAidl";
        /**
         * Transaction codes sent by the Proxy and matched in onTransact; changing one side without
         * the other makes calls fall through to super.onTransact.
         */
        static final int TRANSACTION_execute = 1;
        static final int TRANSACTION_execute1 = 2;
        static final int TRANSACTION_execute2 = 3;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when queryLocalInterface finds
         * one of this type, and otherwise a new Proxy that marshals each call through transact.
         */
        public static ICloudBaseTunnelAidl asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICloudBaseTunnelAidl)) {
                return new Proxy(iBinder);
            }
            return (ICloudBaseTunnelAidl) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code; for each of the three calls it checks the interface
         * token, reads the arguments in the order the Proxy wrote them, writes a no-exception
         * header and then the result as 1 or 0. Unknown codes go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_execute) {
                if (code != TRANSACTION_execute1) {
                    if (code != TRANSACTION_execute2) {
                        if (code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, parcel, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    // The callback binder is turned back into an ICloudBaseCallBack before
                    // execute2 runs.
                    boolean result = execute2(parcel.readString(), parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()), ICloudBaseCallBack.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                } else {
                    parcel.enforceInterface(DESCRIPTOR);
                    String readString = parcel.readString();
                    int readInt = parcel.readInt();
                    ClassLoader classLoader = getClass().getClassLoader();
                    HashMap readHashMap = parcel.readHashMap(classLoader);
                    // The second map is kept in a local so that, after execute1 has had the chance
                    // to change it, it can be written back in the reply.
                    HashMap readHashMap2 = parcel.readHashMap(classLoader);
                    boolean result = execute1(readString, readInt, readHashMap, readHashMap2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    // Written after the result int, which is the order in which the Proxy reads
                    // the reply.
                    reply.writeMap(readHashMap2);
                    return true;
                }
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                boolean result = execute(parcel.readString(), parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
        }

        private static class Proxy implements ICloudBaseTunnelAidl {
            /**
             * Fallback shared by all proxies; it is set once through setDefaultImpl and used only
             * when transact returns false.
             */
            public static ICloudBaseTunnelAidl sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ICloudBaseTunnelAidl.Stub.DESCRIPTOR;
            }

            public boolean execute(String from, int code, Map params) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICloudBaseTunnelAidl.Stub.DESCRIPTOR);
                    parcel.writeString(from);
                    parcel.writeInt(code);
                    parcel.writeMap(params);
                    // transact returning false means the remote side did not handle the code, and
                    // only then, if a fallback exists, is the call handed to it. Otherwise the
                    // reply is read, and readException rethrows any exception the remote side
                    // wrote.
                    if (this.mRemote.transact(ICloudBaseTunnelAidl.Stub.TRANSACTION_execute, parcel, reply, 0) || ICloudBaseTunnelAidl.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        boolean result = reply.readInt() != 0;
                        return result;
                    }
                    return ICloudBaseTunnelAidl.Stub.getDefaultImpl().execute(from, code, params);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public boolean execute1(String from, int code, Map params, Map requestParams) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICloudBaseTunnelAidl.Stub.DESCRIPTOR);
                    parcel.writeString(from);
                    parcel.writeInt(code);
                    parcel.writeMap(params);
                    parcel.writeMap(requestParams);
                    if (this.mRemote.transact(ICloudBaseTunnelAidl.Stub.TRANSACTION_execute1, parcel, reply, 0) || ICloudBaseTunnelAidl.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        boolean result = reply.readInt() != 0;
                        // Reads the map that follows the result in the reply into the caller's
                        // second map.
                        reply.readMap(requestParams, getClass().getClassLoader());
                        return result;
                    }
                    return ICloudBaseTunnelAidl.Stub.getDefaultImpl().execute1(from, code, params, requestParams);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same flow as execute, with the callback's binder, or null when no callback is given,
             * written as the last argument.
             */
            public boolean execute2(String from, int code, Map params, ICloudBaseCallBack callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    parcel.writeInterfaceToken(ICloudBaseTunnelAidl.Stub.DESCRIPTOR);
                    parcel.writeString(from);
                    parcel.writeInt(code);
                    parcel.writeMap(params);
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    parcel.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(ICloudBaseTunnelAidl.Stub.TRANSACTION_execute2, parcel, reply, 0) && ICloudBaseTunnelAidl.Stub.getDefaultImpl() != null) {
                        return ICloudBaseTunnelAidl.Stub.getDefaultImpl().execute2(from, code, params, callback);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

        public static ICloudBaseTunnelAidl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation; later calls and calls with null return
         * false and leave the stored fallback unchanged.
         */
        public static boolean setDefaultImpl(ICloudBaseTunnelAidl iCloudBaseTunnelAidl) {
            if (Proxy.sDefaultImpl != null || iCloudBaseTunnelAidl == null) {
                return false;
            }
            Proxy.sDefaultImpl = iCloudBaseTunnelAidl;
            return true;
        }
    }

    boolean execute(String fromPackageName, int code, Map params) throws RemoteException;

    boolean execute1(String fromPackageName, int code, Map params, Map cloudParams) throws RemoteException;

    boolean execute2(String fromPackageName, int code, Map params, ICloudBaseCallBack callBack) throws RemoteException;

    /**
     * Implementation whose calls all return false without doing any work and whose asBinder
     * returns null; it can be registered as the fallback through setDefaultImpl.
     */
    class Default implements ICloudBaseTunnelAidl {
        public IBinder asBinder() {
            return null;
        }

        public boolean execute(String fromPackageName, int code, Map params) throws RemoteException {
            return false;
        }

        public boolean execute1(String fromPackageName, int code, Map params, Map cloudParams) throws RemoteException {
            return false;
        }

        public boolean execute2(String fromPackageName, int code, Map params, ICloudBaseCallBack callBack) throws RemoteException {
            return false;
        }
    }
}
