/*
 * Base for bound services that receive work from the cloud app as Messages through a Messenger and
 * run it on one of two background threads. onCreate starts both HandlerThreads and then calls
 * init, where each subclass builds mHandler and mMessenger, so mMessenger must exist before onBind
 * runs. MessengerHandler picks a thread for each message from arg1. The subclass work handlers
 * call the abstract account and task hooks, and returnMsg sends results back to the caller's
 * Messenger.
 */
package com.coloros.cloud.sdk.ocr;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.LogUtil;
import com.coloros.cloud.sdk.utils.StaticHandler;

public abstract class BaseAgentService extends Service {

    private static final String TAG = "BaseAgentService";

    private static final int DEFAULT_JSON_PARSE_BATCH_SIZE = 500;

    protected HandlerThread mSyncThread;

    protected HandlerThread mAsyncThread;

    private IBinder mBinder;

    protected Messenger mMessenger;

    protected Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is taken from mMessenger once and reused for every later bind.
        if (mBinder == null) {
            LogUtil.i(TAG, "onBind ");
            mBinder = mMessenger.getBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate ");
        mSyncThread = new HandlerThread("cloud_ocr_thread");
        mSyncThread.start();
        mAsyncThread = new HandlerThread("cloud_ocr_thread");
        mAsyncThread.start();

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        if (mSyncThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            mSyncThread.quitSafely();
        }

        if (mAsyncThread != null) {
            mAsyncThread.quitSafely();
        }
    }

    protected abstract String getModuleName();

    /**
     * Default of 500; a subclass can override it to return a different batch size.
     */
    protected int getJsonParseBatchSize() {
        return DEFAULT_JSON_PARSE_BATCH_SIZE;
    }

    protected void returnMsg(Messenger messenger, int type, Bundle data, boolean sync) {
        if (messenger == null) {
            LogUtil.e(TAG, "returnMsg messenger is null, cloud app send message must has some problem!");
            return;
        }

        // The reply keeps type as what and encodes sync in arg1, as 0 for sync and 1 otherwise; a
        // failed send is only logged.
        Message message = Message.obtain(null, type, !sync ? 1 : 0, 0);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "returnMsg messenger.send get exception: " + e.getMessage());
        }
    }

    protected abstract void init();

    protected abstract void onAccountLogin(final Account account);

    protected abstract void onAccountLogout(final boolean deleteData, final Account account);

    protected abstract void cancel(final Account account);

    protected static class MessengerHandler extends StaticHandler<BaseAgentService> {
        private Handler mAsyncHandler;
        private Handler mSyncHandler;

        public MessengerHandler(BaseAgentService ctx, Looper looper, Handler asyncHandler, Handler syncHandler) {
            super(ctx, looper);
            mAsyncHandler = asyncHandler;
            mSyncHandler = syncHandler;
        }

        @Override
        protected void handleMessage(Message msg, BaseAgentService ctx) {
            LogUtil.d(TAG, "MessengerHandler handleMessage " + msg.what + ", msg.arg1:" + msg.arg1);
            switch (msg.arg1) {
                case 0:
                    mAsyncHandler.sendMessage(Message.obtain(msg));
                    break;
                case 1:
                    mSyncHandler.sendMessage(Message.obtain(msg));
                    break;
                default:
            }
        }
    }
}
