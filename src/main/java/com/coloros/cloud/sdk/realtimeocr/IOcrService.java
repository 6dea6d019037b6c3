/*
 * Binder contract for OCR requests with four operations: the image is given either as a Bitmap or
 * as a path string, and each form is either blocking, returning a CloudOcrResult through the reply
 * parcel, or asynchronous, sending an IOcrObserver binder and returning nothing. Proxy writes the
 * interface token, then the arguments in a fixed order, and sends them under codes 1 to 4.
 * Stub.onTransact checks the token, reads the arguments back in that order, calls the subclass and
 * writes the reply. asInterface, the one-time default implementation and its fallback work as in
 * IOcrObserver.
 */
package com.coloros.cloud.sdk.realtimeocr;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IOcrService extends IInterface {

    public abstract void ocrAsync(Bitmap bitmap, String apiKey, String extern, String isStorage,
                                  IOcrObserver observer) throws RemoteException;

    public abstract void ocrWithPathAsync(String path, String apiKey, String extern,
                                          String isStorage, IOcrObserver observer) throws RemoteException;

    public abstract CloudOcrResult ocrBlocking(Bitmap bitmap, String apiKey, String extern,
                                               String isStorage) throws RemoteException;

    public abstract CloudOcrResult ocrWithPathBlocking(String path, String apiKey, String extern,
            String isStorage) throws RemoteException;

    /**
     * No-op implementation: the asynchronous calls do nothing, the blocking calls return null and
     * asBinder returns null.
     */
    class Default implements IOcrService {
        @Override
        public void ocrAsync(Bitmap bitmap, String apiKey, String extern, String isStorage,
                             IOcrObserver observer) throws RemoteException {

        }

        @Override
        public void ocrWithPathAsync(String path, String apiKey, String extern,
                                     String isStorage, IOcrObserver observer) throws RemoteException {

        }

        @Override
        public CloudOcrResult ocrBlocking(Bitmap bitmap, String apiKey, String extern,
                                          String isStorage) throws RemoteException {
            return null;
        }

        @Override
        public CloudOcrResult ocrWithPathBlocking(String path, String apiKey, String extern,
                                                  String isStorage) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IOcrService {
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.realtimeocr.IOcrService";
        /**
         * Fixed wire values: ocrAsync 1, ocrWithPathAsync 2, ocrBlocking 3, ocrWithPathBlocking 4.
         * Proxy and Stub must use the same numbers, or requests reach the wrong method or fall
         * through to Binder.onTransact.
         */
        static final int TRANSACTION_ocrAsync = 1;
        static final int TRANSACTION_ocrBlocking = 3;
        static final int TRANSACTION_ocrWithPathAsync = 2;
        static final int TRANSACTION_ocrWithPathBlocking = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process return this object
            // rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IOcrService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local match means the service lives in this process and is called directly, so
            // arguments are not parceled.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IOcrService) {
                return (IOcrService)iInterface;
            }
            return new Proxy(iBinder);
        }

        public static IOcrService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IOcrService iOcrService) {
            // Accepts only the first non-null implementation and returns false for any later or
            // null argument.
            if (Proxy.sDefaultImpl == null && iOcrService != null) {
                Proxy.sDefaultImpl = iOcrService;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // The nested checks dispatch by code: INTERFACE_TRANSACTION gets the descriptor, codes
            // 1 to 4 go to their branches, and any other code is passed to Binder.onTransact.
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_ocrAsync) {
                    if (code != TRANSACTION_ocrWithPathAsync) {
                        Bitmap blockingBitmap;
                        if (code != TRANSACTION_ocrBlocking) {
                            if (code != TRANSACTION_ocrWithPathBlocking) {
                                return super.onTransact(code, parcel, reply, flags);
                            }
                            parcel.enforceInterface(DESCRIPTOR);
                            // Java evaluates arguments left to right. The four strings are
                            // therefore read in the order the proxy writes them: path, then apiKey,
                            // extern and isStorage.
                            CloudOcrResult pathResult = this.ocrWithPathBlocking(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                            // The no-exception marker must come before the result, because the
                            // proxy calls readException before reading the presence flag.
                            reply.writeNoException();
                            // A flag of 1 followed by the fields, or 0 alone for null, mirrors how
                            // the proxy decides between createFromParcel and null.
                            if (pathResult != null) {
                                reply.writeInt(1);
                                // CloudOcrResult.writeToParcel does not look at flags.
                                pathResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        // Token check first, so a mismatched caller is rejected before the bitmap
                        // is unparceled.
                        parcel.enforceInterface(DESCRIPTOR);
                        // Presence flag written by Proxy.ocrBlocking: 0 means a null bitmap was
                        // sent and no bitmap data follows.
                        if (parcel.readInt() != 0) {
                            blockingBitmap = Bitmap.CREATOR.createFromParcel(parcel);
                        } else {
                            blockingBitmap = null;
                        }
                        // The three strings come after the bitmap, in the order apiKey, extern,
                        // isStorage. For example, a null bitmap arrives as int 0 followed directly
                        // by those strings.
                        CloudOcrResult bitmapResult = this.ocrBlocking(blockingBitmap, parcel.readString(), parcel.readString(), parcel.readString());
                        reply.writeNoException();
                        // Same null encoding as the path branch, so Proxy.ocrBlocking can decode
                        // either reply with the same code.
                        if (bitmapResult != null) {
                            reply.writeInt(1);
                            bitmapResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    // The observer binder is read last, after the four strings. If the caller sent
                    // none, readStrongBinder yields null and asInterface(null) returns null, so
                    // the implementation receives a null observer.
                    this.ocrWithPathAsync(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), IOcrObserver.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                Bitmap asyncBitmap;
                if (parcel.readInt() != 0) {
                    asyncBitmap = Bitmap.CREATOR.createFromParcel(parcel);
                } else {
                    asyncBitmap = null;
                }
                // Arguments are read as the proxy writes them: bitmap flag and data, apiKey,
                // extern, isStorage, then the observer binder.
                this.ocrAsync(asyncBitmap, parcel.readString(), parcel.readString(), parcel.readString(), IOcrObserver.Stub.asInterface(parcel.readStrongBinder()));
                // Only a success marker is written; the asynchronous calls return nothing in the
                // reply.
                reply.writeNoException();
                return true;
            }
            // Answers the interface query with the descriptor that callers compare against.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IOcrService {
            public static IOcrService sDefaultImpl;
            /**
             * Remote binder that every request is sent through; asBinder returns it so the proxy
             * can itself be passed across Binder.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void ocrAsync(Bitmap bitmap, String apiKey, String extern, String isStorage, IOcrObserver iOcrObserver) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Flag 1 followed by the bitmap's own parcel data, or 0 alone for null;
                    // Stub.onTransact reads the same flag to choose between Bitmap.CREATOR and
                    // null.
                    if (bitmap != null) {
                        parcel.writeInt(1);
                        bitmap.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeString(apiKey);
                    parcel.writeString(extern);
                    parcel.writeString(isStorage);
                    // A null observer is sent as a null binder rather than failing here.
                    IBinder observerBinder = iOcrObserver != null ? iOcrObserver.asBinder() : null;
                    parcel.writeStrongBinder(observerBinder);
                    // Flags 0 make this a two-way call: transact waits until the service's
                    // onTransact returns, even though the method is named async. A false return
                    // with a default set routes the call to the default.
                    if (!this.mRemote.transact(TRANSACTION_ocrAsync, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().ocrAsync(bitmap, apiKey, extern, isStorage, iOcrObserver);
                        return;
                    }
                    // Rethrows any exception the service recorded in the reply; success returns
                    // normally.
                    reply.readException();
                    return;
                }
                finally {
                    // Recycling in finally covers the early return, exceptions from transact and
                    // exceptions from readException.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public CloudOcrResult ocrBlocking(Bitmap bitmap, String apiKey, String extern, String isStorage) throws RemoteException {
                CloudOcrResult cloudOcrResult;
                CloudOcrResult result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // For a null bitmap the parcel holds the token, int 0, apiKey, extern and
                    // isStorage, and nothing else.
                    if (bitmap != null) {
                        parcel.writeInt(1);
                        bitmap.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeString(apiKey);
                    parcel.writeString(extern);
                    parcel.writeString(isStorage);
                    // When the default implementation handles the call, its return value is
                    // returned directly and reply is never read.
                    if (!this.mRemote.transact(TRANSACTION_ocrBlocking, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        CloudOcrResult defaultResult = Stub.getDefaultImpl().ocrBlocking(bitmap, apiKey, extern, isStorage);
                        return defaultResult;
                    }
                    reply.readException();
                    // Reads the presence flag written by Stub.onTransact: 0 gives null, and any
                    // other value is followed by the result fields.
                    if (reply.readInt() != 0) {
                        cloudOcrResult = CloudOcrResult.CREATOR.createFromParcel(reply);
                    } else {
                        cloudOcrResult = null;
                    }
                    // The result is built inside try, so its values are read out of reply before
                    // finally recycles it.
                    result = cloudOcrResult;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            @Override
            public void ocrWithPathAsync(String path, String apiKey, String extern, String isStorage, IOcrObserver iOcrObserver) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Order path, apiKey, extern, isStorage, then the observer binder, which is
                    // what Stub.onTransact reads for code 2.
                    parcel.writeString(path);
                    parcel.writeString(apiKey);
                    parcel.writeString(extern);
                    parcel.writeString(isStorage);
                    IBinder observerBinder = iOcrObserver != null ? iOcrObserver.asBinder() : null;
                    parcel.writeStrongBinder(observerBinder);
                    // Same two-way transact and default fallback as ocrAsync.
                    if (!this.mRemote.transact(TRANSACTION_ocrWithPathAsync, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().ocrWithPathAsync(path, apiKey, extern, isStorage, iOcrObserver);
                        return;
                    }
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public CloudOcrResult ocrWithPathBlocking(String path, String apiKey, String extern, String isStorage) throws RemoteException {
                CloudOcrResult cloudOcrResult;
                CloudOcrResult result;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The four strings follow the token directly; no presence flag is used because
                    // writeString encodes null itself.
                    parcel.writeString(path);
                    parcel.writeString(apiKey);
                    parcel.writeString(extern);
                    parcel.writeString(isStorage);
                    if (!this.mRemote.transact(TRANSACTION_ocrWithPathBlocking, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        CloudOcrResult defaultResult = Stub.getDefaultImpl().ocrWithPathBlocking(path, apiKey, extern, isStorage);
                        return defaultResult;
                    }
                    // An exception recorded by the service is rethrown here before the result flag
                    // is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        cloudOcrResult = CloudOcrResult.CREATOR.createFromParcel(reply);
                    } else {
                        cloudOcrResult = null;
                    }
                    // Copied out before the reply is recycled in finally, so the returned object
                    // stays valid afterwards.
                    result = cloudOcrResult;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }
        }
    }

}
