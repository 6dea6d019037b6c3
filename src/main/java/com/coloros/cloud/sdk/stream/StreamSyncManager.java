/*
 * Sends sync commands such as backup, recovery, login and file download or cancel from a client
 * app to a remote sync service, through an AIDL interface bound on demand. Every public command
 * follows the same path: it checks that init ran, may drop calls that come too close together,
 * calls bindSyncServiceBlock to block until the service connects, then calls execute with an
 * integer command code and a map of arguments. The caller thread and the connection callbacks
 * share mCloudAgent and mIsServiceConnected, and they hand off through mServiceConnectLock. init
 * must come before any command, and shutdown unbinds the service.
 */
package com.coloros.cloud.sdk.stream;

import text.LogHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.cloud.sdk.utils.LogUtil;
import com.coloros.cloud.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 服务提供者——云同步功能; 服务能力：支持备份和恢复等操作
 */
public class StreamSyncManager implements IStreamSyncRemoteCall {
    private static final String TEST_PACKAGE_NAME = "com.oppo.ocloudsdkdemo";
    // 备份调用防重复触发时间间隔
    private static final long TIME_INTERVAL_BACKUP = 3 * 1000;

    // 恢复调用防重复触发时间间隔
    private static final long TIME_INTERVAL_RECOVERY = 500;

    private static final String TAG = "StreamSyncManager";

    /**
     * Implicit action that names the remote sync service; Utils turns it into an explicit intent,
     * and if nothing resolves, no bind is attempted.
     */
    private static final String ACTION_REMOTE_CALL_SYNC_SERVICE = "com.coloros.cloud.REMOTE_CALL_SYNC_SERVICE";

    /**
     * Number of waits for the connection; wait i lasts i * SERVICE_CONNECT_RETRY_DURATION ms, so
     * the waits are 3 s, 6 s and 9 s, at most 18 s in total.
     */
    private static final int SERVICE_CONNECT_RETRY_TIMES = 3;

    private static final int SERVICE_CONNECT_RETRY_DURATION = 3000;

    private static StreamSyncManager sInstance;

    /**
     * Written only inside the connection callbacks, under mServiceConnectLock; every command
     * re-checks it for null after binding and gives up if it is still null.
     */
    private IStreamSyncRemoteAidl mCloudAgent;

    private CloudSyncConnectionHooker mConnectionHooker;

    /**
     * Volatile so that the wait loop, which reads it outside the lock, sees the value written by
     * onServiceConnected.
     */
    private volatile boolean mIsServiceConnected;

    private String mModuleName;

    private Context mContext;

    /**
     * Set by init and never cleared, so commands issued after shutdown simply bind again.
     */
    private boolean mInited;

    //防止重复触发时间间隔
    private DuplicateMessageChecker mBackupMsgChecker;

    /**
     * Throttles recovery calls to one per TIME_INTERVAL_RECOVERY (500 ms) window.
     */
    private DuplicateMessageChecker mRecoveryMsgChecker;

    /**
     * Guards the wait/notify handshake between the caller and onServiceConnected, and the unbind
     * in shutdown.
     */
    private final Object mServiceConnectLock = new Object();

    /**
     * Binds the sync service if needed and parks the calling thread until the connection callback
     * signals or the retries run out; returning does not guarantee a connection, so callers must
     * check mCloudAgent themselves.
     */
    private void bindSyncServiceBlock() {
        // A bind is attempted whenever the agent is missing, for example after
        // onServiceDisconnected cleared it, or when no hooker has been stored yet.
        if (mCloudAgent == null || mConnectionHooker == null) {
            LogUtil.d(TAG, "mAgentService is null, start bind.");
            CloudSyncConnectionHooker connectionHooker = new CloudSyncConnectionHooker();
            Intent intent = new Intent(ACTION_REMOTE_CALL_SYNC_SERVICE);
            intent.setPackage("com.coloros.cloud");

            intent.putExtra("sync_module_name", mModuleName);

            Intent eIntent = Utils.createExplicitFromImplicitIntent(mContext, intent);
            // The extra "sync_module_name" travels with the bind intent, so the service learns the
            // module from the intent; a failed resolve or bind returns at once with no waiting.
            if (eIntent != null && mContext.bindService(eIntent, connectionHooker, Context
                    .BIND_AUTO_CREATE)) {
                LogUtil.i(TAG, "bindSyncServiceBlock success !");
                // Stored only after bindService accepts, so shutdown only unbinds a connection
                // that was actually requested.
                mConnectionHooker = connectionHooker;
            } else {
                LogUtil.e(TAG, "bindSyncServiceBlock failed !");
                return;
            }

            int counter = 0;
            while (counter < SERVICE_CONNECT_RETRY_TIMES) {
                if (!mIsServiceConnected) {
                    counter++;
                    synchronized (mServiceConnectLock) {
                        try {
                            // notifyAll in onServiceConnected can end this wait early; the loop
                            // then re-reads mIsServiceConnected and breaks.
                            mServiceConnectLock.wait(counter * SERVICE_CONNECT_RETRY_DURATION);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "bindService e:" + e.getMessage());
                        }
                    }
                } else {
                    break;
                }
            }
        }
    }


    /**
     * Lazy singleton created with double-checked locking on the class object; init must still be
     * called on the returned instance.
     */
    public static StreamSyncManager getInstance() {
        if (sInstance == null) {
            synchronized (StreamSyncManager.class) {
                if (sInstance == null) {
                    sInstance = new StreamSyncManager();
                }
            }
        }

        return sInstance;
    }


    /**
     * 备份调用；
     *
     * @return true /false
     */
    @Override
    public boolean backup() {
        LogUtil.i(TAG, "backup call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        // Rejects a call within 3 s of the last accepted one; e.g. accepted at t=10,000 ms, a call
        // at 12,000 is dropped, and one at 13,001 passes and restarts the window.
        if(null != mBackupMsgChecker && mBackupMsgChecker.checkIsDuplicate()){
            LogUtil.i(TAG, "backup msg is duplicate.");
            return false;
        }

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            // Command code 2 with an empty argument map; a RemoteException leaves result false.
            result = mCloudAgent.execute(2, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("backup call failed. error = ").append(e.getMessage()).toString());
        }

        return result;
    }

    /**
     * 取消下载文件；
     *
     * @param fileParams 传入参数，指导上层传入需要取消文件列表；
     * @return true /false
     */
    @Override
    public boolean cancelDownloadFiles(List<StreamSyncFileParams> fileParams) {
        LogUtil.i(TAG, "cancelDownloadFiles call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        // A null or empty list returns false before any binding takes place.
        if (null == fileParams || fileParams.size() == 0) {
            LogUtil.e(TAG, "needCancel .  files is empty.");
            return false;
        }

        LogUtil.i(TAG, LogHelper.startMessage("needCancel start. fileIds size = ").append(fileParams.size()).toString());

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            // The list goes under "sync_file_params" in the map sent over AIDL, so its elements
            // must be marshallable by the remote interface.
            hashMap.put("sync_file_params", fileParams);
            result = mCloudAgent.execute(5, hashMap);
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("isLogin call failed. error = ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * 下载文件；
     *
     * @param fileParamsList 传入参数，指导上层传入需要下载文件列表；
     * @return true /false
     */
    @Override
    public boolean downloadForegroundFiles(List<StreamSyncFileParams> fileParamsList) {
        LogUtil.i(TAG, "downloadForegroundFiles call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        if (null == fileParamsList || fileParamsList.size() == 0) {
            LogUtil.e(TAG, "needCancel .  files is empty.");
            return false;
        }

        LogUtil.i(TAG, LogHelper.startMessage("needCancel start. fileList size = ").append(fileParamsList.size()).toString());

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("sync_file_params", fileParamsList);
            // Same map shape as cancelDownloadFiles, but sent with command code 4.
            result = mCloudAgent.execute(4, hashMap);
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("isLogin call failed. error = ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * 初始化SDK
     *
     * @param context    传入context用来进行binder初始化
     * @param moduleName 传入ModuleName
     */
    public void init(Context context, String moduleName) {
        // Calling init again replaces both checkers, which clears their last accepted times.
        mContext = context;
        mModuleName = moduleName;
        mInited = true;
        mBackupMsgChecker = new DuplicateMessageChecker(TIME_INTERVAL_BACKUP);
        mRecoveryMsgChecker = new DuplicateMessageChecker(TIME_INTERVAL_RECOVERY);
    }

    /**
     * 查询是否处于登陆状态
     *
     * @return 是否处于登陆状态；
     */
    @Override
    public boolean isLogin() {
        LogUtil.i(TAG, "isLogin call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            result = mCloudAgent.execute(6, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("isLogin call failed. error = ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * 是否支持该功能
     *
     * @return true /false
     */
    @Override
    public boolean isSupported(String vendor) {
        LogUtil.i(TAG, "isSupported call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            // Command code 9; the vendor argument is not placed in the map.
            result = mCloudAgent.execute(9, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("login call failed. error = ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * 登陆操作
     */
    @Override
    public void login() {
        LogUtil.i(TAG, "login call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return;
        }

        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return;
            }
            // The boolean result of code 7 is discarded, since login returns nothing.
            mCloudAgent.execute(7, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("login call failed. error = ").append(e.getMessage()).toString());
        }
    }

    /**
     * 恢复调用；
     *
     * @return true /false
     */
    @Override
    public boolean recovery() {
        LogUtil.i(TAG, "recovery call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return false;
        }

        if(null != mRecoveryMsgChecker && mRecoveryMsgChecker.checkIsDuplicate()){
            LogUtil.i(TAG, "recovery msg is duplicate.");
            return false;
        }

        boolean result = false;
        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return false;
            }
            // Reached only after the 500 ms recovery throttle has passed.
            result = mCloudAgent.execute(3, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("recovery call failed. error = ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * resign操作
     */
    @Override
    public void resign() {
        LogUtil.i(TAG, "resign call");

        if (!mInited) {
            LogUtil.e(TAG, "please init SyncManager first");
            return;
        }

        bindSyncServiceBlock();
        try {
            if (null == mCloudAgent) {
                LogUtil.e(TAG, "mCloudAgent == null");
                return;
            }
            // Code 8; as with login, the result is ignored.
            mCloudAgent.execute(8, new HashMap<>());
        } catch (RemoteException e) {
            LogUtil.e(TAG, LogHelper.startMessage("login call failed. error = ").append(e.getMessage()).toString());
        }
    }

    /**
     * 解除服务绑定
     */
    public void shutdown() {
        try {
            // Takes the same lock as the connection callbacks, so the unbind cannot interleave
            // with onServiceConnected updating state.
            synchronized (mServiceConnectLock) {
                if (mConnectionHooker != null) {
                    mContext.unbindService(mConnectionHooker);
                    // Clearing the hooker makes the next command bind again; mCloudAgent is not
                    // cleared here.
                    mConnectionHooker = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, LogHelper.startMessage("shutDown failed. error = ").append(e.getMessage()).toString());
        }
    }

    private final class CloudSyncConnectionHooker implements ServiceConnection {

        private CloudSyncConnectionHooker() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected, " + name);
            synchronized (mServiceConnectLock) {
                // Wraps the raw binder in the AIDL proxy used by every command.
                mCloudAgent = IStreamSyncRemoteAidl.Stub.asInterface(service);
                mIsServiceConnected = true;
                // Wakes the thread parked in bindSyncServiceBlock so that it sees the new agent
                // without sitting out the full wait.
                mServiceConnectLock.notifyAll();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "onServiceDisconnected" + name);
            synchronized (mServiceConnectLock) {
                // The hooker is kept, but the null agent makes the next command's
                // bindSyncServiceBlock bind again.
                mIsServiceConnected = false;
                mCloudAgent = null;
            }

        }
    }

    /**
     * 防止重复触发确认类
     */
    private final class DuplicateMessageChecker {

        //间隔时间
        private long mIntervalTime;

        //上次触发时间
        private long mLastClickTime;

        /**
         * The last accepted time starts at 0, so the first check always passes, because the
         * current epoch time far exceeds any interval.
         */
        public DuplicateMessageChecker(long intervalTime) {
            mIntervalTime = intervalTime;
        }

        /**
         * method desc：是否重复触发
         *
         * @return 间隔时间内重复触发时返回true
         */
        public boolean checkIsDuplicate() {
            long time = System.currentTimeMillis();
            // Only an accepted call moves mLastClickTime, so dropped calls do not extend the
            // window; a difference exactly equal to the interval counts as a duplicate.
            if (time - mLastClickTime > mIntervalTime) {
                mLastClickTime = time;
                return false;
            } else {
                return true;
            }
        }

    }

}
