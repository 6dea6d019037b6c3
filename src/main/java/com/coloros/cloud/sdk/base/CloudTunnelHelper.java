/*
 * Process-wide singleton that binds to the cloud app's tunnel service and forwards requests to it
 * through the ICloudBaseTunnelAidl binder. A request first calls bindSyncServiceBlock, which
 * returns at once if already bound. Otherwise it drops any stale connection, binds again and
 * blocks the caller until onServiceConnected supplies the agent or three waits time out.
 * mCloudAgent and mIsServiceConnected are set by the connection callbacks under
 * mServiceConnectLock, and a disconnect clears the agent so the next request binds again.
 */
package com.coloros.cloud.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * Binds the cloud base tunnel service and forwards requests to it.
 */
public class CloudTunnelHelper {
    private static final String TAG = "CloudTunnelHelper";

    /**
     * Each retry waits count times this value, so the waits are 3000, 6000 and 9000 ms, up to 18 s
     * in total.
     */
    private static final int SERVICE_CONNECT_RETRY_DURATION = 3000;
    private static final int SERVICE_CONNECT_RETRY_TIMES = 3;
    private static final String ACTION_REMOTE_CALL_SYNC_SERVICE =
            "com.heytap.cloud.CLOUD_BASE_TUNNEL_SERVICE";

    /**
     * The connection and the context it was bound with are kept together so the old binding can be
     * released before rebinding.
     */
    private CloudSyncConnectionHooker mConnectionHooker;
    private Context mBindContext;
    private ICloudBaseTunnelAidl mCloudAgent;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the synchronized block.
     */
    private volatile static CloudTunnelHelper sInstance;
    private volatile boolean mIsServiceConnected;
    private final Object mServiceConnectLock = new Object();

    public static CloudTunnelHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudTunnelHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudTunnelHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the cloud service whether space is not enough; the answer
     * arrives through the callback.
     *
     * @param context  context used to bind the service
     * @param callback receives the result
     * @return boolean whether the request was sent
     */
    public boolean querySpaceNotEnough(Context context, ICloudBaseCallBack callback) {
        LogUtil.i(TAG, "querySpaceNotEnough");
        bindSyncServiceBlock(context);
        // Copied to a local so a disconnect clearing the field cannot turn the null check and the
        // call into a null dereference.
        ICloudBaseTunnelAidl cloudAgent = mCloudAgent;
        if (cloudAgent == null) {
            LogUtil.e(TAG, "mCloudAgent == null");
            return false;
        }
        try {
            // The result arrives later through the callback; returning true only means the request
            // reached the service.
            cloudAgent.execute2("", 101, null, callback);
            return true;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "RemoteException == " + e.toString());
        }
        return false;
    }

    private synchronized void bindSyncServiceBlock(Context context) {
        // Fast path: already bound and connected, no rebind.
        if (mCloudAgent != null && mConnectionHooker != null) {
            return;
        }

        LogUtil.d(TAG, "mAgentService is null, start bind.");

        // check target exist
        final String targetName = CloudBaseUtils.getCloudPackageName(context);
        if (TextUtils.isEmpty(targetName)) {
            LogUtil.e(TAG, "bindSyncServiceBlock. TextUtils.isEmpty(targetName) is true.");
            return;
        }

        // Reached when a connection object remains but the agent was cleared by a disconnect; the
        // old binding is released before a fresh one is made.
        if (mConnectionHooker != null && mBindContext != null) {
            try {
                mBindContext.unbindService(mConnectionHooker);
            } catch (Exception e) {
                LogUtil.e(TAG, "unbindService error: " + e.getMessage());
            }
            mConnectionHooker = null;
            mBindContext = null;
        }

        boolean bindSuccess = false;
        final CloudSyncConnectionHooker hooker = new CloudSyncConnectionHooker();
        Intent intent = new Intent(ACTION_REMOTE_CALL_SYNC_SERVICE);
        intent.setPackage(targetName);
        // A null result means the implicit intent could not be resolved to one service, so nothing
        // is bound.
        intent = CloudBaseUtils.createExplicitFromImplicitIntent(context, intent);
        if (intent == null) {
            return;
        }
        try {
            bindSuccess = context.bindService(intent, hooker, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.e(TAG, "bindService error: " + e.getMessage());
        }
        if (!bindSuccess) {
            LogUtil.e(TAG, "bindSyncServiceBlock failed !");
            return;
        }

        LogUtil.i(TAG, "bindSyncServiceBlock success !");
        mConnectionHooker = hooker;
        mBindContext = context;
        int count = 0;
        // The loop ends as soon as the connected flag is set; waking without it set, including a
        // spurious wakeup, just starts the next longer wait.
        while ((count < SERVICE_CONNECT_RETRY_TIMES) && !mIsServiceConnected) {
            count++;
            synchronized (mServiceConnectLock) {
                try {
                    mServiceConnectLock.wait(count * SERVICE_CONNECT_RETRY_DURATION);
                } catch (Exception e) {
                    LogUtil.e(TAG, "bindService e:" + e.getMessage());
                }
            }
        }
    }

    private final class CloudSyncConnectionHooker implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected, " + className);
            synchronized (mServiceConnectLock) {
                // Sets the agent and the flag under the same lock the binder thread waits on, then
                // wakes it.
                mCloudAgent = ICloudBaseTunnelAidl.Stub.asInterface(service);
                mIsServiceConnected = true;
                mServiceConnectLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtil.d(TAG, "onServiceDisconnected" + className);
            synchronized (mServiceConnectLock) {
                // Clearing the agent makes the next request go through a full rebind.
                mIsServiceConnected = false;
                mCloudAgent = null;
            }
        }

    }
}
