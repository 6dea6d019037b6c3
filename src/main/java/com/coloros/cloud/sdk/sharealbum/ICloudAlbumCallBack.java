/*
 * Binder plumbing in AIDL shape for a callback interface that declares no methods: Stub is the
 * receiving side, Proxy the sending side, and asInterface picks between them.
 */
package com.coloros.cloud.sdk.sharealbum;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder a caller hands to ICloudAlbumTransfer.getNewShareAlbum; no call is made on it yet.
 */
public interface ICloudAlbumCallBack extends IInterface {
    /** Local side: a service subclasses it; calls from other processes arrive in onTransact. */
    abstract class Stub extends Binder implements ICloudAlbumCallBack {
        /**
         * Both sides must use this exact string; it is the interface token and the key
         * queryLocalInterface looks up.
         */
        private static final String DESCRIPTOR = "com.coloros.cloud.sdk.sharealbum.ICloudAlbumCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder in this process that attached this descriptor is returned as
         * itself, so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static ICloudAlbumCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudAlbumCallBack) {
                return (ICloudAlbumCallBack) iin;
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
            // No transaction codes are defined, so every code except the interface query falls
            // through to Binder.onTransact.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudAlbumCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
