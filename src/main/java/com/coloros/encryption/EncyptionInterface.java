/*
 * Binder contract for a remote service with nine calls, built on the standard stub-and-proxy
 * pattern. Callers get an EncyptionInterface from Stub.asInterface: a local Stub when the binder
 * lives in this process, and otherwise an EncryptionProxy that writes the interface token and the
 * arguments into a parcel, transacts a fixed code and reads the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the subclass's
 * method and writes the no-exception header and any result. Each proxy method falls back to a
 * shared default implementation when the remote does not handle the code.
 */
package com.coloros.encryption;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface EncyptionInterface extends IInterface {

    public void deleteTask(String str) throws RemoteException;

    /**
     * On the wire the boolean travels as an int, 1 for true and 0 for false, and the stub treats
     * any nonzero int as true.
     */
    public int dencryptionTask(String str, String str2, String str3, String str4, String str5, int i, String str6, boolean z) throws  RemoteException;

    public int encryptionTask(String str, int i, boolean z) throws RemoteException;

    /**
     * A null Bitmap crosses as a single 0 int; a non-null one crosses as 1 followed by the
     * bitmap's parcel form.
     */
    public Bitmap getBitmap(String str, String str2) throws  RemoteException;

    public ImageInfo getSafeFile(String source, long size, long thumbSize, String md5, String globalId) throws RemoteException;

    /**
     * The callback crosses as its binder; null is sent as a null binder, which Stub.asInterface on
     * the service side turns back into null.
     */
    public void registerCallback(CallbackInterface callbackInterface) throws RemoteException;

    public void savePasswordAndMode(int i, String str) throws RemoteException;

    public void setStopEncryption(boolean z) throws RemoteException;

    public String viewTask(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements EncyptionInterface {

        private static final String DESCRIPTOR = "com.coloros.encryption.EncyptionInterface";
        /**
         * Codes 1 to 9, one per method; proxy and stub must agree on each value, so changing or
         * reusing a value breaks callers built against the other number.
         */
        static final int TRANSACTION_deleteTask = 5;
        static final int TRANSACTION_dencryptionTask = 4;
        static final int TRANSACTION_encryptionTask = 2;
        static final int TRANSACTION_getBitmap = 7;
        static final int TRANSACTION_getSafeFile = 9;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_savePasswordAndMode = 8;
        static final int TRANSACTION_setStopEncryption = 3;
        static final int TRANSACTION_viewTask = 6;

        public static EncyptionInterface getDefaultImpl() {
            return EncryptionProxy.defaultImpl;
        }

        /**
         * Only the first non-null implementation is accepted; after that, and for null, it returns
         * false. The value is a single static field shared by all proxies.
         */
        public static boolean setDefaultImpl(EncyptionInterface it) {
            if (EncryptionProxy.defaultImpl == null && it != null) {
                EncryptionProxy.defaultImpl = it;
                return true;
            }
            return false;
        }

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface finds
            // it in the same process and asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder, the local object when the binder is a Stub in this
         * process, and otherwise a new EncryptionProxy wrapping the binder.
         */
        public static EncyptionInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof EncyptionInterface)) {
                return new EncryptionProxy(iBinder);
            }
            return (EncyptionInterface) queryLocalInterface;
        }

        /**
         * Dispatches on code. Each case must read exactly what the matching proxy method wrote, in
         * the same order, and write its reply in the order the proxy reads it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared boolean scratch for the cases that read a flag; only one case runs per call,
            // so a start value of 0 means false unless that case sets it.
            int i3 = 0;
            String readString;
            // INTERFACE_TRANSACTION replies with the descriptor and skips enforceInterface.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_registerCallback:
                        // enforceInterface throws SecurityException when the caller's token
                        // differs from DESCRIPTOR, before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        registerCallback(com.coloros.encryption.CallbackInterface.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_encryptionTask:
                        data.enforceInterface(DESCRIPTOR);
                        String readString2 = data.readString();
                        int readInt = data.readInt();
                        // Any nonzero int reads as true: 1 gives i3 = 1 and true, while 0 leaves
                        // i3 at 0 and false.
                        if (data.readInt() != 0) {
                            i3 = 1;
                        }
                        int  encryptionTask = encryptionTask(readString2, readInt, i3 != 0);
                        // The exception header comes first, then the result int; the proxy reads
                        // them in this order.
                        reply.writeNoException();
                        reply.writeInt(encryptionTask);
                        return true;
                    case TRANSACTION_setStopEncryption:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            i3 = 1;
                        }
                        setStopEncryption(i3 != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_dencryptionTask:
                        // Reads five strings, an int, a string and the flag, in the order the
                        // proxy's dencryptionTask writes them.
                        data.enforceInterface(DESCRIPTOR);
                        String readString3 = data.readString();
                        String readString4 = data.readString();
                        String readString5 = data.readString();
                        String readString6 = data.readString();
                        String readString7 = data.readString();
                        int readInt2 = data.readInt();
                        String readString8 = data.readString();
                        if (data.readInt() != 0) {
                            i3 = 1;
                        }
                        int  dencryptionTask = dencryptionTask(readString3, readString4, readString5, readString6, readString7, readInt2, readString8, i3 != 0);
                        reply.writeNoException();
                        reply.writeInt(dencryptionTask);
                        return true;
                    case TRANSACTION_deleteTask:
                        data.enforceInterface(DESCRIPTOR);
                        deleteTask(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_viewTask:
                        data.enforceInterface(DESCRIPTOR);
                        readString = viewTask(data.readString());
                        reply.writeNoException();
                        reply.writeString(readString);
                        return true;
                    case TRANSACTION_getBitmap:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the first string read becomes
                        // the first parameter, matching the proxy's write order.
                        Bitmap bitmap = getBitmap(data.readString(), data.readString());
                        reply.writeNoException();
                        // A 1 marker comes before the bitmap and a 0 stands for null; the proxy
                        // checks this int before parsing anything.
                        if (bitmap != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE tells the object that it is being
                            // written as a return value.
                            bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_savePasswordAndMode:
                        data.enforceInterface(DESCRIPTOR);
                        savePasswordAndMode(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;

                    case TRANSACTION_getSafeFile:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read left to right: a string, two longs and two strings,
                        // the same order in which the proxy writes source, size, thumbSize, md5
                        // and globalId.
                        ImageInfo safeFile = getSafeFile(data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString());
                        reply.writeNoException();
                        if (safeFile != null) {
                            reply.writeInt(1);
                            safeFile.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Unknown codes go to Binder's own onTransact, which handles system codes
                        // and otherwise returns false.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client side of the interface. Each method parcels its arguments, blocks in transact with
         * flags 0 and unpacks the reply; both parcels come from Parcel.obtain and are returned in
         * finally.
         */
        private static class EncryptionProxy implements EncyptionInterface {

            /**
             * Static, so one default implementation serves every proxy in the process; it is set
             * only through Stub.setDefaultImpl.
             */
            public static EncyptionInterface defaultImpl;
            private IBinder remote;

            EncryptionProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void registerCallback(CallbackInterface callbackInterface) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of calling asBinder on
                    // null.
                    obtain.writeStrongBinder(callbackInterface != null ? callbackInterface.asBinder() : null);
                    // transact returns false when the remote did not handle the code. The local
                    // default implementation runs only in that case and only if one is set;
                    // otherwise the reply is checked for a remote exception.
                    if (this.remote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(callbackInterface);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int encryptionTask(String str, int i, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    // Booleans go as 1 or 0, and the stub turns them back with a nonzero test.
                    obtain.writeInt(z ? 1 : 0);
                    if (this.remote.transact(TRANSACTION_encryptionTask, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // Read only after readException, which rethrows an exception the service
                        // reported; in that case no int is read and nothing is returned.
                        int readInt = obtain2.readInt();
                        return readInt;
                    }
                    // The fallback result comes straight from the default implementation; finally
                    // still recycles both parcels before the method returns.
                    int encryptionTask = Stub.getDefaultImpl().encryptionTask(str, i, z);
                    return encryptionTask;
                } finally {
                    // Recycled parcels go back to a pool and must not be touched afterwards.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setStopEncryption(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(z ? 1 : 0);
                    if (this.remote.transact(TRANSACTION_setStopEncryption, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().setStopEncryption(z);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int dencryptionTask(String str, String str2, String str3, String str4, String str5, int i, String str6, boolean z) throws  RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The write order must stay in step with the dencryptionTask case of
                    // onTransact: five strings, an int, a string, then the flag.
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    obtain.writeString(str4);
                    obtain.writeString(str5);
                    obtain.writeInt(i);
                    obtain.writeString(str6);
                    obtain.writeInt(z ? 1 : 0);
                    if (this.remote.transact(TRANSACTION_dencryptionTask, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        int readInt = obtain2.readInt();
                        return readInt;
                    }
                    int dencryptionTask = Stub.getDefaultImpl().dencryptionTask(str, str2, str3, str4, str5, i, str6, z);
                    return dencryptionTask;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void deleteTask(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    if (this.remote.transact(TRANSACTION_deleteTask, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().deleteTask(str);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String viewTask(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    if (this.remote.transact(TRANSACTION_viewTask, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // A null string written by the service reads back as null.
                        String readString = obtain2.readString();
                        return readString;
                    }
                    String viewTask = Stub.getDefaultImpl().viewTask(str);
                    return viewTask;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public Bitmap getBitmap(String str, String str2) throws  RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (this.remote.transact(TRANSACTION_getBitmap, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        Bitmap bitmap = null;
                        // Reads the marker the stub wrote: 0 means null, so no Bitmap is parsed.
                        if (obtain2.readInt() != 0) {
                            bitmap = Bitmap.CREATOR.createFromParcel(obtain2);
                        }
                        return bitmap;
                    }
                    Bitmap bitmap2 = Stub.getDefaultImpl().getBitmap(str, str2);
                    return bitmap2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void savePasswordAndMode(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The int goes before the string, matching savePasswordAndMode's read order in
                    // onTransact.
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    if (this.remote.transact(TRANSACTION_savePasswordAndMode, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().savePasswordAndMode(i, str);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ImageInfo getSafeFile(String source, long size, long thumbSize, String md5, String globalId) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(source);
                    // Both longs go between the source and md5 strings, as the getSafeFile case
                    // reads them.
                    obtain.writeLong(size);
                    obtain.writeLong(thumbSize);
                    obtain.writeString(md5);
                    obtain.writeString(globalId);
                    if (this.remote.transact(TRANSACTION_getSafeFile, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ImageInfo imageInfo = null;
                        if (obtain2.readInt() != 0) {
                            // Parsed with ImageInfo.CREATOR only after a 1 marker; the bytes that
                            // follow are what ImageInfo.writeToParcel wrote on the service side.
                            imageInfo = ImageInfo.CREATOR.createFromParcel(obtain2);
                        }
                        return imageInfo;
                    }
                    ImageInfo safeFile = Stub.getDefaultImpl().getSafeFile(source, size, thumbSize, md5, globalId);
                    return safeFile;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
