/*
 * Coordinates the face-cluster exchange with the gallery app. It sends begin and end broadcasts to
 * the gallery package and runs network requesters: an uploader for triggering clustering and a
 * downloader for fetching results. Each req method cancels any in-flight requester of its kind and
 * starts a new one. The new requester's callback sends the matching end broadcast, supplies the
 * retry delay table and hands out a lazily started shared retry HandlerThread. Both req methods
 * and both begin broadcasts are first gated by checkPreRequest(). The requester lists are guarded
 * by the manager's own monitor.
 */
package com.oppo.ocloud.album.cluster;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;

import text.LogHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager {

    // Constants
    public static final String LOG_TAG = "Cluster.";
    private static final String TAG = "Cluster.ClusterManager";

    private static final String OPPO_GALLERY_PACKAGE_NAME = "com.coloros.gallery3d";
    /**
     * Both actions are addressed only to the gallery package, and receivers must hold
     * BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE.
     */
    private static final String ACTION_CLOUD_CLUSTER_TRIGGER = "oppo.intent.action.ocloud.FACE_CLUSTER_GROUP_REQUEST";
    private static final String ACTION_CLOUD_CLUSTER_GET_RESULT = "oppo.intent.action.ocloud.FACE_CLUSTER_GROUP_RESULT";

    // 广播通知参数
    public static final String INTENT_VALUES_CLUSTER_TYPE_SPAN = "span";
    /**
     * Values carried in the "type" extra of the begin broadcasts.
     */
    public static final String INTENT_VALUES_CLUSTER_TYPE_SUCCESS = "success";
    public static final String INTENT_VALUES_CLUSTER_TYPE_ALARM = "alarm";
    public static final String INTENT_VALUES_CLUSTER_TYPE_PUSH = "push";
    public static final String INTENT_VALUES_CLUSTER_TYPE_FAIL = "fail";

    private static final String INTENT_KEY_CLUSTER_VERSION = "version";
    private static final String INTENT_KEY_CLUSTER_TYPE = "type";
    private static final String INTENT_KEY_CLUSTER_STATUS = "status";
    private static final String INTENT_VALUES_CLUSTER_STATUS_BEGIN = "begin";
    private static final String INTENT_VALUES_CLUSTER_STATUS_END = "end";
    /**
     * Despite the VALUES prefix, these two are used as extra keys on the trigger end broadcast,
     * carrying limits from ClusterLimitHelper.
     */
    private static final String INTENT_VALUES_CLUSTER_CONFIG_MIN_INCREMENT_NUM = "config_min_increment_num";
    private static final String INTENT_VALUES_CLUSTER_CONFIG_UPLOAD_LIMIT = "config_upload_limit";
    public static final String BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE";

    public static final String MSG_EXTRA_RETRY_INDEX = "MSG_EXTRA_RETRY_INDEX";
    public static final String MSG_EXTRA_PAGE_INDEX = "MSG_EXTRA_PAGE_INDEX";
    /**
     * Requests start at page 1 with retry index 0; the retry index is what getRetryInternalTime()
     * maps to a delay.
     */
    public static final int RETRY_INDEX_DEFAULT = 0;
    public static final int PAGE_INDEX_DEFAULT = 1;
    /**
     * In milliseconds these are 300,000, 1,800,000 and 7,200,000. Each is computed in int
     * arithmetic, fits, and is then widened to long.
     */
    public static final long RETRY_INTERNAL_TIME_1 = 5 * 60 * 1000; // 5 minutes
    public static final long RETRY_INTERNAL_TIME_2 = 30 * 60 * 1000; // 30 minutes
    public static final long RETRY_INTERNAL_TIME_3 = 2 * 60 * 60 * 1000; // 2 hours
    public static final int MSG_WHAT_REQ_CLUSTER = 7001;
    public static final int MSG_WHAT_REQ_CLUSTER_RESULT = 7002;
    public static final String MSG_EXTRA_REQ_SESSION_ID = "MSG_EXTRA_REQ_SESSION_ID";
    public static final String MSG_EXTRA_CLUSTER_VERSION = "MSG_EXTRA_CLUSTER_VERSION";
    /**
     * Key in the default preferences holding the wall-clock milliseconds of the last result begin
     * broadcast, used to hold back repeats for 24 hours.
     */
    private static final String LAST_SEND_GET_CLUSTER_RESULT_BROADCAST_BEGIN = "last_send_get_cluster_result_broadcast_begin";

    // Member variables
    private static ClusterManager sClusterManager = new ClusterManager();
    /**
     * Created lazily and only touched under synchronized(this). After a req call, each list holds
     * just the requester started by that call.
     */
    private List<ClusterDownloader> mClusterDownloadList = null;
    private List<ClusterUploader> mClusterUploadList = null;
    /**
     * Created on first need by initRetryLooper() and then reused by every requester callback.
     */
    private HandlerThread mHandlerThread;

    /**
     * Cancels without removing entries. The lists are only emptied by the req methods, so
     * cancelled requesters stay listed until the next request.
     */
    private void cancelAll() {
        LogUtil2.debug(TAG, "cancelAll.");
        synchronized (this) {
            if (mClusterUploadList != null) {
                for (ClusterUploader uploader : mClusterUploadList) {
                    if (uploader != null) {
                        uploader.cancel();
                    }
                }
            }
            if (mClusterDownloadList != null) {
                for (ClusterDownloader downloader : mClusterDownloadList) {
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            }
        }
    }

    private void cancelDownload() {
        LogUtil2.debug(TAG, "cancelDownload.");
        synchronized (this) {
            if (mClusterDownloadList != null) {
                for (ClusterDownloader downloader : mClusterDownloadList) {
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            }
        }
    }

    private void cancelUpload() {
        LogUtil2.debug(TAG, "cancelUpload.");
        synchronized (this) {
            if (mClusterUploadList != null) {
                for (ClusterUploader uploader : mClusterUploadList) {
                    if (uploader != null) {
                        uploader.cancel();
                    }
                }
            }
        }
    }

    /**
     * Built eagerly when the class loads, so no locking is needed here.
     */
    public static ClusterManager getInstance() {
        return sClusterManager;
    }

    /**
     * Returns 0 when preferences are null or the key was never written. That makes the 24-hour
     * check in sendGetClusterResultBroadcastBegin() pass.
     */
    private long getLastSendGetClusterResultBroadcastBegin() {
        long time = 0;
        SharedPreferences sp = CloudUtils.getDefaultPreferences(CloudApplication.appContext);
        if (sp != null) {
            time = sp.getLong(LAST_SEND_GET_CLUSTER_RESULT_BROADCAST_BEGIN, 0);
        }
        return time;
    }

    /**
     * synchronized so that two callbacks asking at once start just one thread.
     */
    private synchronized void initRetryLooper() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("OManagerClusterRetry");
            mHandlerThread.start();
        }
    }

    /**
     * A thread with no Looper gets null here and counts as not the main thread.
     */
    private boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Any failing check returns false; their order only decides which debug line is logged. It is
     * also exposed to requesters through their callbacks. The export check is
     * RuntimeEnvironment.isOppoExp.
     */
    public boolean checkPreRequest() {
        if (RuntimeEnvironment.isOppoExp) {
            LogUtil2.debug(TAG, "checkPreRequest1() sIsOppoExp is true. return ");
            return false;
        }
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.debug(TAG, "isLogin == false, do nothing.");
            return false;
        }
        if (!RuntimeEnvironment.isGallerySyncOpen()) {
            LogUtil2.debug(TAG, "isGalleryBackup == false, do nothing.");
            return false;
        }
        if(!CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
            LogUtil2.debug(TAG, "isNetworkConnected == false, do nothing.");
            return false;
        }
        return true;
    }

    /**
     * Clears alarms and cached state through ClusterAlarmManager, then cancels every in-flight
     * upload and download.
     */
    public void clearCusterAlarmAndCache(Context context) {
        ClusterAlarmManager.clearClusterAlarmAndCache(context);
        cancelAll();
    }

    /**
     * Preconditions are checked before the main-thread test here. A failed precondition therefore
     * returns quietly even on the main thread.
     */
    public void reqClusterResult(Context context, long session, long clusterVersion, long reqTime, String type) {
        LogUtil2.error(TAG, "reqClusterResult. start");
        if (!checkPreRequest()) {
            return;
        }
        if (isMainThread()) {
            throw new RuntimeException("request can't be executed in main thread.");
        }
        // Holding the monitor across cancel, clear and start keeps the list consistent with
        // cancelAll() and the other cancel methods, which lock the same object.
        synchronized (this) {
            if (mClusterDownloadList == null) {
                mClusterDownloadList = new ArrayList<ClusterDownloader>();
            }
            for (ClusterDownloader downloader : mClusterDownloadList) {
                if (downloader != null) {
                    downloader.cancel();
                }
            }
            mClusterDownloadList.clear();

            // On completion the downloader's result and version go straight into the result end
            // broadcast.
            ClusterDownCompleteCallback downCompleteCallback = new ClusterDownCompleteCallback() {
                @Override
                public void onDownComplete(String result, long version) {
                    sendGetClusterResultBroadcastEnd(result, version);
                }

                @Override
                public long getRetryInternalTime(int retryCount) {
                    return ClusterManager.this.getRetryInternalTime(retryCount);
                }

                @Override
                public boolean checkPreRequest() {
                    return ClusterManager.this.checkPreRequest();
                }

                // The retry Looper is created on first use and shared between uploaders and
                // downloaders.
                @Override
                public Looper getThreadLooper() {
                    initRetryLooper();
                    return mHandlerThread.getLooper();
                }
            };

            ClusterDownloader downloader = new ClusterDownloader(downCompleteCallback);
            mClusterDownloadList.add(downloader);
            // addHeader() is called before the download starts, which begins at page 1 with retry
            // index 0.
            downloader.addHeader(clusterVersion, reqTime, type);
            downloader.executeReqClusterResult(context, session, PAGE_INDEX_DEFAULT, RETRY_INDEX_DEFAULT);
        }
    }

    /**
     * Here the main-thread test runs first, so a call on the main thread throws even when
     * preconditions would fail.
     */
    public void reqTriggerCluster(Context context) {
        LogUtil2.error(TAG, "reqTriggerCluster. start");
        if (isMainThread()) {
            throw new RuntimeException("request can't be executed in main thread.");
        }
        if (!checkPreRequest()) {
            return;
        }
        synchronized (this) {
            if (mClusterUploadList == null) {
                mClusterUploadList = new ArrayList<ClusterUploader>();
            }
            for (ClusterUploader uploader : mClusterUploadList) {
                if (uploader != null) {
                    uploader.cancel();
                }
            }
            mClusterUploadList.clear();

            ClusterUploader uploader = new ClusterUploader(new ClusterUpCompleteCallback() {
                @Override
                public void onUpComplete(String type) {
                    sendTriggerClusterBroadcastEnd(type);
                }

                @Override
                public long getRetryInternalTime(int retryCount) {
                    return ClusterManager.this.getRetryInternalTime(retryCount);
                }

                @Override
                public boolean checkPreRequest() {
                    return ClusterManager.this.checkPreRequest();
                }

                @Override
                public Looper getThreadLooper() {
                    initRetryLooper();
                    return mHandlerThread.getLooper();
                }
            });
            mClusterUploadList.add(uploader);
            // The upload starts with an empty string argument, page 1 and retry index 0.
            uploader.executeReqCluster(context, "", PAGE_INDEX_DEFAULT, RETRY_INDEX_DEFAULT);
        }
    }

    /**
     * Reads the gallery's "response_group_state" attribute to avoid overlapping with work already
     * under way. A missing attribute is treated as "invalid", which passes both guards below.
     */
    public void sendGetClusterResultBroadcastBegin(String type) {
        if (!checkPreRequest()) {
            return;
        }
        ContentResolver resolver = CloudApplication.appContext.getContentResolver();
        String responseState;
        try {
            responseState = GalleryAttrsUtils.getAttr(resolver, "response_group_state");
        } catch (GalleryAttrsUtils.AttrNotFoundException e) {
            LogHelper.d("sendGetClusterResultBroadcastBegin catch e = ", e, TAG);
            responseState = "invalid";
        }
        if ("result".equals(responseState)) {
            // The window is 24*60*60*1000 = 86,400,000 ms. For example, if the last begin was 10
            // hours ago, the method returns. If it was 25 hours ago, or never (stored 0), the
            // broadcast is sent anyway.
            if (System.currentTimeMillis() - getLastSendGetClusterResultBroadcastBegin() <= 24 * 60 * 60 * 1000) {
                LogUtil2.debug(TAG, "sendGetClusterResultBroadcastBegin return, Ocloud is handling");
                return;
            } else {
                LogUtil2.debug(TAG, "sendGetClusterResultBroadcastBegin, " +
                        "Ocloud handle to long, something wrong must happen force send");
            }
        }
        // "re_group" skips regardless of elapsed time.
        if ("re_group".equals(responseState)) {
            LogUtil2.debug(TAG, "sendGetClusterResultBroadcastBegin return, Gallery is handling");
            return;
        }
        LogUtil2.debug(TAG, "sendGetClusterResultBroadcastBegin type = " + type + ", responseState = " + responseState);
        // In-flight downloads are cancelled before the gallery is told a new result round begins.
        cancelDownload();
        Intent intent = new Intent(ACTION_CLOUD_CLUSTER_GET_RESULT);
        intent.setPackage(OPPO_GALLERY_PACKAGE_NAME);
        intent.putExtra(INTENT_KEY_CLUSTER_STATUS, INTENT_VALUES_CLUSTER_STATUS_BEGIN);
        intent.putExtra(INTENT_KEY_CLUSTER_TYPE, type);
        CloudApplication.appContext.sendBroadcast(intent, BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE);
        // In developer mode the stored time is not updated, so sends made then do not hold back
        // later ones.
        if (!com.coloros.cloud.RuntimeEnvironment.isDeveloperMode()) {
            setLastSendGetClusterResultBroadcastBegin(System.currentTimeMillis());
        }
    }

    /**
     * Not gated by checkPreRequest(). It is reached from the downloader callback, and the result
     * string travels in the type extra alongside the version.
     */
    public void sendGetClusterResultBroadcastEnd(String result, long version) {
        LogUtil2.debug(TAG, "onComplete result = " + result + ", version = " + version);
        Intent intent = new Intent(ACTION_CLOUD_CLUSTER_GET_RESULT);
        intent.setPackage(OPPO_GALLERY_PACKAGE_NAME);
        intent.putExtra(INTENT_KEY_CLUSTER_STATUS, INTENT_VALUES_CLUSTER_STATUS_END);
        intent.putExtra(INTENT_KEY_CLUSTER_TYPE, result);
        intent.putExtra(INTENT_KEY_CLUSTER_VERSION, version);
        CloudApplication.appContext.sendBroadcast(intent, BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE);
    }

    /**
     * Cancels in-flight uploads before broadcasting, mirroring the result begin path but without
     * the gallery-state guards.
     */
    public void sendTriggerClusterBroadcastBegin(String type) {
        LogUtil2.debug(TAG, "sendTriggerClusterBroadcastBegin type = " + type);
        if (!checkPreRequest()) {
            return;
        }
        cancelUpload();
        Intent intent = new Intent(ACTION_CLOUD_CLUSTER_TRIGGER);
        intent.setPackage(OPPO_GALLERY_PACKAGE_NAME);
        intent.putExtra(INTENT_KEY_CLUSTER_STATUS, INTENT_VALUES_CLUSTER_STATUS_BEGIN);
        intent.putExtra(INTENT_KEY_CLUSTER_TYPE, type);
        CloudApplication.appContext.sendBroadcast(intent, BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE);
    }

    /**
     * First resets the gallery's "request_group_state" attribute to "invalid". It then attaches
     * the current minimum increment and upload limit, 100 and 3 unless updateValues() changed
     * them. The first call may also construct ClusterLimitHelper.
     */
    public void sendTriggerClusterBroadcastEnd(String type) {
        GalleryAttrsUtils.putAttr(CloudApplication.appContext.getContentResolver(),
                "request_group_state",
                "invalid");
        int minIncrementMum = ClusterLimitHelper.getInstance().getValues().getGalleryMinIncrementMum();
        int uploadLimit = ClusterLimitHelper.getInstance().getValues().getGalleryUploadLimit();
        Intent intent = new Intent(ACTION_CLOUD_CLUSTER_TRIGGER);
        intent.setPackage(OPPO_GALLERY_PACKAGE_NAME);
        intent.putExtra(INTENT_KEY_CLUSTER_STATUS, INTENT_VALUES_CLUSTER_STATUS_END);
        intent.putExtra(INTENT_KEY_CLUSTER_TYPE, type);
        intent.putExtra(INTENT_VALUES_CLUSTER_CONFIG_MIN_INCREMENT_NUM, minIncrementMum);
        intent.putExtra(INTENT_VALUES_CLUSTER_CONFIG_UPLOAD_LIMIT, uploadLimit);
        CloudApplication.appContext.sendBroadcast(intent, BROADCAST_OPPO_PERMISSION_COMPONENT_SAFE);
        LogUtil2.debug(TAG, "onComplete result = " + type + ", minIncrementMum = " + minIncrementMum + ", uploadLimit = " + uploadLimit);
    }

    /**
     * Shares the manager's monitor with the requester lists.
     */
    public synchronized void setClusterAlarm(Context context) {
        ClusterAlarmManager.setTriggerClusterAlarm(context);
    }

    /**
     * commit() writes synchronously and reports success. The method also returns false when
     * preferences are null.
     */
    public boolean setLastSendGetClusterResultBroadcastBegin(long time) {
        boolean success = false;
        SharedPreferences sp = CloudUtils.getDefaultPreferences(CloudApplication.appContext);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(LAST_SEND_GET_CLUSTER_RESULT_BROADCAST_BEGIN, time);
            success = editor.commit();
        }
        return success;
    }

    /**
     * @Description: Get the retry interval for the given retry count, -1 when no more retries
     */
    private long getRetryInternalTime(int retryCount) {
        long time = -1;
        // Maps retry count 0 to 300,000 ms, 1 to 1,800,000 ms and 2 to 7,200,000 ms; 3 or more, or
        // a negative count, keeps -1.
        switch (retryCount) {
            case 0:
                time = RETRY_INTERNAL_TIME_1;
                break;
            case 1:
                time = RETRY_INTERNAL_TIME_2;
                break;
            case 2:
                time = RETRY_INTERNAL_TIME_3;
                break;
            default:
                break;
        }
        return time;
    }
}
