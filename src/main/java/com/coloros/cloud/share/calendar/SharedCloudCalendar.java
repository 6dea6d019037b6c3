/*
 * A binder interface for the four cloud lookups, laid out in the usual Android AIDL shape. Stub is
 * the server side: onTransact unpacks each Parcel and calls the abstract methods, which
 * SharedClandarService implements. Proxy is the client side: it writes the arguments into a
 * Parcel, calls transact on the remote binder, and reads back one string. asInterface returns the
 * object directly when the binder lives in the caller's process and wraps it in a Proxy otherwise.
 * Both sides must agree on the descriptor, the transaction codes and the order of arguments. A
 * fallback implementation can be registered once, and Proxy uses it when transact reports that a
 * code was not handled.
 */
package com.coloros.cloud.share.calendar;

public interface SharedCloudCalendar extends android.os.IInterface {
    /**
     * Service code subclasses Stub and returns it from onBind. Its constructor registers the
     * object as the local interface for DESCRIPTOR.
     */
    abstract class Stub extends android.os.Binder implements com.coloros.cloud.share.calendar.SharedCloudCalendar {
        /**
         * Proxy writes this string as the interface token, and enforceInterface checks it on each
         * call. If only one side changes it, every call fails that check.
         */
        private static final String DESCRIPTOR = "com.coloros.cloud.share.calendar.SharedCloudCalendar";

        /**
         * These codes are the wire identity of each method. A client built with different numbers
         * would reach a different method or an unknown code.
         */
        static final int TRANSACTION_getAcceptInvitationStatusFromCloud = 3;

        static final int TRANSACTION_getBatchAccountInfoFromCloud = 2;

        static final int TRANSACTION_getLocalSsiodFromCloud = 4;

        static final int TRANSACTION_getUserBasicInfoFromCloud = 1;

        public Stub() {
            // attachInterface lets queryLocalInterface return this object to callers in the same
            // process, so no Parcel is needed.
            this.attachInterface(this, com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the local object.
         * Anything else is wrapped in a new Proxy.
         */
        public static com.coloros.cloud.share.calendar.SharedCloudCalendar asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
            // The instanceof check keeps an object of another type, registered under the same
            // descriptor, from being returned as this interface.
            if (((iin != null) && (iin instanceof com.coloros.cloud.share.calendar.SharedCloudCalendar))) {
                return ((com.coloros.cloud.share.calendar.SharedCloudCalendar) iin);
            }
            return new com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.Proxy(obj);
        }

        public static com.coloros.cloud.share.calendar.SharedCloudCalendar getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is stored. Later calls, and any call with null,
         * return false and change nothing.
         */
        public static boolean setDefaultImpl(com.coloros.cloud.share.calendar.SharedCloudCalendar impl) {
            if (((Proxy.sDefaultImpl == null) && (impl != null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * For each code, the handler checks the token, reads the arguments in the order Proxy
         * wrote them, calls the implementation, then writes a no-exception marker followed by the
         * result string.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            java.lang.String _arg0;
            switch (code) {
                // INTERFACE_TRANSACTION is the Binder framework's built-in query for the
                // descriptor, answered without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUserBasicInfoFromCloud: {
                    data.enforceInterface(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _arg0 = data.readString();
                    java.lang.String _result = this.getUserBasicInfoFromCloud(_arg0);
                    // The marker is written before the result because Proxy calls readException
                    // before readString, and the two reads must line up.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getBatchAccountInfoFromCloud: {
                    data.enforceInterface(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _arg0 = data.readString();
                    java.lang.String _result = this.getBatchAccountInfoFromCloud(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAcceptInvitationStatusFromCloud: {
                    data.enforceInterface(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _arg0 = data.readString();
                    // The string is read first and the int second, matching the order in which
                    // Proxy writes recipientid and the int.
                    int _arg1;
                    _arg1 = data.readInt();
                    java.lang.String _result = this.getAcceptInvitationStatusFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLocalSsiodFromCloud: {
                    data.enforceInterface(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    java.lang.String _result = this.getLocalSsiodFromCloud();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which makes transact report
                    // false to the caller.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.coloros.cloud.share.calendar.SharedCloudCalendar {
            /**
             * A static fallback shared by every Proxy, set only through setDefaultImpl and read
             * through getDefaultImpl.
             */
            public static com.coloros.cloud.share.calendar.SharedCloudCalendar sDefaultImpl;

            /**
             * The binder of the remote Stub, and the target of every transact call from this
             * proxy.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public java.lang.String getUserBasicInfoFromCloud(java.lang.String userBasicInfoIn) throws android.os.RemoteException {
                // The Parcels come from the Parcel pool and go back to it in the finally block,
                // even when the fallback path returns early.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _data.writeString(userBasicInfoIn);
                    boolean _status = this.mRemote.transact(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.TRANSACTION_getUserBasicInfoFromCloud, _data, _reply, 0);
                    // transact returns false when the remote did not handle the code. If a
                    // fallback is registered, the result comes from it. Otherwise the reply is
                    // read as it stands.
                    if (((!_status) && (com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl() != null))) {
                        return com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl().getUserBasicInfoFromCloud(userBasicInfoIn);
                    }
                    // Rethrows any exception recorded in the reply, so the caller gets it instead
                    // of a result.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // The reply and data Parcels are recycled on every exit path, so pooled
                    // Parcels are not leaked.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getBatchAccountInfoFromCloud(java.lang.String uids) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _data.writeString(uids);
                    boolean _status = this.mRemote.transact(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.TRANSACTION_getBatchAccountInfoFromCloud, _data, _reply, 0);
                    if (((!_status) && (com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl() != null))) {
                        return com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl().getBatchAccountInfoFromCloud(uids);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getAcceptInvitationStatusFromCloud(java.lang.String recipientid, int calanderid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    _data.writeString(recipientid);
                    _data.writeInt(calanderid);
                    boolean _status = mRemote.transact(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.TRANSACTION_getAcceptInvitationStatusFromCloud, _data, _reply, 0);
                    if (((!_status) && (com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl() != null))) {
                        return com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl().getAcceptInvitationStatusFromCloud(recipientid, calanderid);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getLocalSsiodFromCloud() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.DESCRIPTOR);
                    // No arguments are written. The Parcel holds only the interface token that
                    // enforceInterface checks.
                    boolean _status = this.mRemote.transact(com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.TRANSACTION_getLocalSsiodFromCloud, _data, _reply, 0);
                    if (((!_status) && (com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl() != null))) {
                        return com.coloros.cloud.share.calendar.SharedCloudCalendar.Stub.getDefaultImpl().getLocalSsiodFromCloud();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public java.lang.String getAcceptInvitationStatusFromCloud(java.lang.String recipientid, int calanderid)
            throws android.os.RemoteException;

    public java.lang.String getBatchAccountInfoFromCloud(java.lang.String uids)
            throws android.os.RemoteException;

    public java.lang.String getLocalSsiodFromCloud() throws android.os.RemoteException;

    public java.lang.String getUserBasicInfoFromCloud(java.lang.String userBasicInfoIn)
            throws android.os.RemoteException;

    /**
     * Returns null from every method, including asBinder. It can be passed to setDefaultImpl as a
     * fallback that answers each call with null.
     */
    class Default implements com.coloros.cloud.share.calendar.SharedCloudCalendar {
        @Override
        public java.lang.String getUserBasicInfoFromCloud(java.lang.String userBasicInfoIn) throws android.os.RemoteException {
            return null;
        }

        @Override
        public java.lang.String getBatchAccountInfoFromCloud(java.lang.String uids) throws android.os.RemoteException {
            return null;
        }

        @Override
        public java.lang.String getAcceptInvitationStatusFromCloud(java.lang.String recipientid, int calanderid) throws android.os.RemoteException {
            return null;
        }

        @Override
        public java.lang.String getLocalSsiodFromCloud() throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
