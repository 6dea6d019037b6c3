package com.coloros.cloud;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.coloros.cloud.policy.SyncResult;

/**
 * Listener of the sync progress that the screens register with SyncStateInfoManager
 * (AIDL-style interface): automatic sync of one module, and the steps of a manual backup.
 */
public interface ISyncStateInfoListener extends IInterface {
    void onProcess(int process, Bundle bundle) throws RemoteException;

    void onAutoSyncModuleStart(String module, int syncType) throws RemoteException;

    void onAutoSyncModuleEnd(String module, int syncType, boolean isSuccess) throws RemoteException;

    void onManualBackupModuleStart(String module) throws RemoteException;

    void onManualBackupModuleEnd(String module, int totalCount, int completedCount, boolean isSuccess)
            throws RemoteException;

    void onManualBackupStop(SyncResult result, int moduleCount) throws RemoteException;

    void onManualBackupAutoRun(int progress) throws RemoteException;

    void onManualBackupAutoPause(int progress) throws RemoteException;

    void onManualBackupAllCompleted(int totalCount, int completedCount) throws RemoteException;

    abstract class Stub extends Binder implements ISyncStateInfoListener {
        static final String DESCRIPTOR = "com.coloros.cloud.ISyncStateInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
