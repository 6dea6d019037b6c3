/*
 * A bound service that receives requests from other apps as Messenger messages and handles them
 * one at a time on its own background thread. Messages tagged with the cloud operate what code are
 * routed by their operate type string to one of three abstract hooks: contact query, contact merge
 * or guide status. Replies go back through the sender's replyTo Messenger, carrying the same what
 * code and a result Bundle. onCreate must run before onBind, because it creates the Messenger that
 * onBind hands out, and onDestroy stops the thread.
 */
package com.oppo.usercenter.sdk.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.WeakHandler;
import com.coloros.cloud.multiaccount.MultiAccountManager;

/**
 * provide the service to let other app set the cloud backup switch
 */
public abstract class AbsRemoteCloudService extends Service {

    /**
     * message main handler to send & receive message
     */
    protected Messenger mLocalMessenger;

    /**
     * Created and started in onCreate, quit and cleared in onDestroy; its looper runs every
     * incoming request.
     */
    private HandlerThread mHandlerThread;

    /**
     * Called on the handler thread, and only with a non-empty merge type string.
     */
    protected abstract void startContactMerge(String value);

    /**
     * Receives false when the request bundle lacks the show flag, since Bundle.getBoolean defaults
     * to false.
     */
    protected abstract void showGuide(boolean isShowGuide);

    /**
     * Receives the request's replyTo, which may be null; implementations answer through
     * replyContactQuery.
     */
    protected abstract void startContactQuery(Messenger messenger);

    /**
     * Tags the reply with the query operate type and attaches the counts and status as a
     * Parcelable ContactQuery under its result key.
     */
    protected void replyContactQuery(Messenger replyMessenger, boolean status, int localNum,
                                     int cloudNum) {
        Bundle replyBundle = new Bundle();
        replyBundle.putString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE, CloudGuideOperateContract.ContactQuery
                .OPERATE_TYPE_QUERY_DATA);

        CloudGuideOperateContract.ContactQuery queryObject = new CloudGuideOperateContract.ContactQuery();
        queryObject.localNum = localNum;
        queryObject.cloudNum = cloudNum;
        queryObject.success = status;
        replyBundle.putParcelable(CloudGuideOperateContract.ContactQuery.KEY_EXTRA_RESULT_QUERY_CONTACT_DATA, queryObject);

        replyResult(replyMessenger, replyBundle);
    }

    protected void replyResult(Messenger replyMessenger, Bundle replyBundle) {
        // A request sent without replyTo has no reply channel, so the reply is dropped without
        // error.
        if (replyMessenger == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = CloudGuideOperateContract.MSG_WHAT_TAG_CLOUD_OPERATE;
        msg.setData(replyBundle);
        try {
            // RemoteException here usually means the caller's process is gone; it is only logged
            // and the reply is lost.
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread, so requests are handled one at a time in arrival order.
     */
    private void receiveMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Messages with any other what code are ignored.
        if (msg.what == CloudGuideOperateContract.MSG_WHAT_TAG_CLOUD_OPERATE) {
            /**
             * extract the parameter
             */
            Bundle bundle = msg.getData();
            // Lets the bundle unmarshal any Parcelable values with this app's classes before keys
            // are read.
            bundle.setClassLoader(getClassLoader());
            final String operateType = bundle.getString(CloudGuideOperateContract.KEY_EXTRA_OPERATE_TYPE);

            /**
             * receive the query request and reply the query result
             */
            if (CloudGuideOperateContract.ContactQuery.OPERATE_TYPE_QUERY_DATA.equalsIgnoreCase(operateType)) {
                // Only the query type is matched case-insensitively; the merge and guide types
                // need an exact match.
                startContactQuery(msg.replyTo);
            } /**
             * receive the merge choose request for enable the contact backup
             */
            else if (CloudGuideOperateContract.ContactMergeStrategy.OPERATE_TYPE_START_MERGE.equals(operateType)) {
                /**
                 * enable contact backup with merge type
                 */
                String extraValue = bundle.getString(CloudGuideOperateContract.ContactMergeStrategy.KEY_EXTRA_START_CONTACT_MERGE_TYPE);
                // A missing or empty merge type skips everything below: no merge, no license flag,
                // no report, no account check.
                if (!TextUtils.isEmpty(extraValue)) {
                    startContactMerge(extraValue);
                    /**
                     * set has show license tip flag
                     */
                    PersistPrefUtils.markLicenseShown(getApplicationContext());
                    // These side effects follow the subclass merge hook, so they run after the
                    // merge has been started.
                    CloudUtils.reportSyncSwitch("account_log_in", "", true);
                    MultiAccountManager.getInstance().requestCheckMultiAccount();
                }
            } else if (CloudGuideOperateContract.CloudGuideStatus.OPERATE_TYPE_CLOUD_GUIDE_STATUS.equals(operateType)) {
                /**
                 * update the cloud guide state with the received show flag
                 */
                boolean showState = bundle.getBoolean(CloudGuideOperateContract.CloudGuideStatus.KEY_EXTRA_RESULT_CLOUD_GUIDE_SHOW);
                // An unknown operate type falls through all branches and gets no reply.
                showGuide(showState);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Safe to dereference because the framework calls onCreate before onBind.
        return mLocalMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread takes the runtime subclass name, for example "CloudGuideService".
        HandlerThread handlerThread = new HandlerThread(this.getClass().getSimpleName());
        handlerThread.start();
        mHandlerThread = handlerThread;
        // Bound to the background looper, so the handler moves request work off the main thread.
        Handler mainHandler = new WeakHandler<Service>(handlerThread.getLooper(), this) {
            @Override
            protected void handleMessage(Message msg, Service service) {
                AbsRemoteCloudService.this.receiveMessage(msg);
            }
        };
        mLocalMessenger = new Messenger(mainHandler);
        com.android.ex.chips.util.CloudUtils.startForegroundSync(AbsRemoteCloudService.this);
    }

    @Override
    public void onDestroy() {
        if (mHandlerThread != null) {
            // Quitting the looper discards any pending messages, so requests still queued at
            // destroy are never handled.
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        super.onDestroy();
    }
}
