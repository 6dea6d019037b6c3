package com.coloros.cloud.agent.gallery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oppo.gallery3d.sync.ITaskCallback;

/**
 * Binder that the gallery app binds at GallerySyncAgent: download or cancel one cloud file, the
 * auto-upload, mobile-data and big-file settings, the login state and the download task callbacks.
 */
public interface ISyncOcloud extends IInterface {
    boolean cancelDownload(String filePath) throws RemoteException;

    boolean createFolder(String path) throws RemoteException;

    boolean downloadFile(String filePath, boolean allowGPRS) throws RemoteException;

    boolean getAutoUploadState() throws RemoteException;

    boolean getAllowGPRSUploadState() throws RemoteException;

    long getPrevUploadTime() throws RemoteException;

    boolean getUploadAllowBigFile() throws RemoteException;

    void registerDownloadTaskCallback(ITaskCallback callback) throws RemoteException;

    void setAutoUploadState(boolean enable) throws RemoteException;

    void setAllowGPRSUploadState(boolean allowed) throws RemoteException;

    boolean getLoginState() throws RemoteException;

    void setLoginState(boolean isLogin) throws RemoteException;

    long getBigFileThreshold() throws RemoteException;

    void syncReleaseCshot() throws RemoteException;

    void unregisterDownloadTaskCallback(ITaskCallback callback) throws RemoteException;

    void setUploadAllowBigFile(boolean isAllowed) throws RemoteException;

    /** Local side: a service subclasses it; calls from other processes arrive in onTransact. */
    abstract class Stub extends Binder implements ISyncOcloud {
        private static final String DESCRIPTOR = "com.coloros.cloud.agent.gallery.ISyncOcloud";
        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_createFolder = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_downloadFile = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getAutoUploadState = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getAllowGPRSUploadState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getPrevUploadTime = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUploadAllowBigFile = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_registerDownloadTaskCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setAutoUploadState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setAllowGPRSUploadState = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getLoginState = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setLoginState = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getBigFileThreshold = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_syncReleaseCshot = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unregisterDownloadTaskCallback = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setUploadAllowBigFile = IBinder.FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncOcloud asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISyncOcloud) {
                return (ISyncOcloud) iin;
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
                case TRANSACTION_cancelDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = cancelDownload(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_createFolder: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = createFolder(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = data.readInt() != 0;
                    boolean _result = downloadFile(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAutoUploadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getAutoUploadState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAllowGPRSUploadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getAllowGPRSUploadState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPrevUploadTime: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = getPrevUploadTime();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getUploadAllowBigFile: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getUploadAllowBigFile();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerDownloadTaskCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ITaskCallback _arg0 = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    registerDownloadTaskCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAutoUploadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setAutoUploadState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAllowGPRSUploadState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setAllowGPRSUploadState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLoginState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getLoginState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLoginState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setLoginState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBigFileThreshold: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = getBigFileThreshold();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_syncReleaseCshot: {
                    data.enforceInterface(DESCRIPTOR);
                    syncReleaseCshot();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterDownloadTaskCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ITaskCallback _arg0 = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterDownloadTaskCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUploadAllowBigFile: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setUploadAllowBigFile(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncOcloud {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean cancelDownload(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    remote.transact(TRANSACTION_cancelDownload, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean createFolder(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    remote.transact(TRANSACTION_createFolder, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean downloadFile(String filePath, boolean allowGPRS) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeInt(allowGPRS ? 1 : 0);
                    remote.transact(TRANSACTION_downloadFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAutoUploadState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAutoUploadState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getAllowGPRSUploadState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAllowGPRSUploadState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getPrevUploadTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPrevUploadTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getUploadAllowBigFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUploadAllowBigFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerDownloadTaskCallback(ITaskCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerDownloadTaskCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAutoUploadState(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setAutoUploadState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAllowGPRSUploadState(boolean allowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(allowed ? 1 : 0);
                    remote.transact(TRANSACTION_setAllowGPRSUploadState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getLoginState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLoginState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLoginState(boolean isLogin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isLogin ? 1 : 0);
                    remote.transact(TRANSACTION_setLoginState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getBigFileThreshold() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getBigFileThreshold, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void syncReleaseCshot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_syncReleaseCshot, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterDownloadTaskCallback(ITaskCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterDownloadTaskCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUploadAllowBigFile(boolean isAllowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isAllowed ? 1 : 0);
                    remote.transact(TRANSACTION_setUploadAllowBigFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
