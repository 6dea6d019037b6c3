/*
 * Decides whether a small upload may skip the space-application step, using the free space and a
 * speed flag that the server reports. beginLeftSpaceMonitoring and endLeftSpaceMonitoring post
 * messages to a handler on the shared background looper. While running, the handler refreshes from
 * the server and re-posts itself every 20 seconds. shouldIgnoreApplySpace reads the cached
 * mSpaceLeft and mSmallFileIgnore and compares them with two thresholds parsed lazily from
 * preferences.
 */
package com.nearme.clouddisk.manager.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.android.ex.chips.util.CloudUtils;
import com.google.gson.JsonObject;
import com.nearme.clouddisk.data.bean.response.GetLeftSpaceResp;
import com.coloros.cloud.developer.sync.ThreadUtils;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 针对小文件监控剩余空间, 决定是否跳过申请空间
 *
 */
public class SmallFileManager {

    private static final String TAG = "SmallFileManager";

    private static final int MSG_START_MONITOR = 1;

    private static final int MSG_STOP_MONITOR = 2;

    private static final int MSG_REPEAT_MONITOR = 3;

    /**
     * In megabytes: getSmallFileSize multiplies it by 1024 * 1024, giving 31,457,280 bytes.
     */
    private static final int SMALL_FILE_SIZE = 30;

    /**
     * Compared with the server's free-space value exactly as received, with no scaling.
     */
    private static final int MAX_FREE_SPACE = 500;

    // 20s
    private static final int REQUEST_TIME_INTERVAL = 20 * 1000;

    /**
     * Written only on the handler thread; the repeat loop checks it before each refresh.
     */
    private boolean mRunning = false;

    private Context mContext;

    private Long mSmallFileSize;

    private Integer mMaxFreeSpaceToApply;

    private boolean mSmallFileIgnore = false;

    private Long mSpaceLeft; //剩余存储空间

    /**
     * Start, stop and every server refresh run in order on the shared background looper, never on the
     * caller's thread.
     */
    private final Handler mTaskHandler = new Handler(ThreadUtils.getBackgroundLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_MONITOR:
                    mRunning = true;
                    // Keeps a second refresh chain from starting when begin runs while a repeat is
                    // already queued, including after a stop that came less than 20 s earlier.
                    if (!hasMessages(MSG_REPEAT_MONITOR)) {
                        sendEmptyMessage(MSG_REPEAT_MONITOR);
                    }
                    break;

                case MSG_STOP_MONITOR:
                    mRunning = false;
                    break;

                case MSG_REPEAT_MONITOR:
                    startMonitorLooper();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public SmallFileManager(Context context) {
        mContext = context;
    }

    private static HashMap<String, String> getCommonHeader() {
        return HttpClientHelper
                .buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
    }

    /**
     * Caches the preference only when it parses and is at least MAX_FREE_SPACE. For example, "300"
     * is not cached, 500 is returned, and the preference is read again on the next call.
     */
    private int getMaxFreeSpaceToApply() {
        if (mMaxFreeSpaceToApply == null) {
            try {
                int maxFreeSpaceToApply =
                        Integer.parseInt(PrefUtils.getMaxFreeSpaceToApply(mContext));
                if (maxFreeSpaceToApply >= MAX_FREE_SPACE){
                    mMaxFreeSpaceToApply = maxFreeSpaceToApply;
                    LogUtil2.debug(TAG,"mMaxFreeSpaceToApply = " + mMaxFreeSpaceToApply);
                }
            } catch (NumberFormatException e) {
                LogUtil2.warning(TAG, "getMaxFreeSpaceToApply NumberFormatException = " + e.getMessage());
            }
        }
        if (mMaxFreeSpaceToApply != null){
            return mMaxFreeSpaceToApply;
        }
        return MAX_FREE_SPACE;
    }

    /**
     * The preference is in megabytes. For example, "50" caches 52,428,800 bytes, while an
     * unparsable value or one below 30 falls back to 30 MB and is read again next time.
     */
    private long getSmallFileSize() {
        if (mSmallFileSize == null) {
            try {
                long smallFileSize =
                        Long.parseLong(PrefUtils.getMinFileSizeToApply(mContext));
                if (smallFileSize >= SMALL_FILE_SIZE) {
                    mSmallFileSize = smallFileSize * 1024 * 1024;
                    LogUtil2.debug(TAG, "mSmallFileSize = " + mSmallFileSize);
                }
            } catch (NumberFormatException e) {
                LogUtil2.warning(TAG,
                        "getSmallFileSize NumberFormatException = " + e.getMessage());
            }
        }
        if (mSmallFileSize != null) {
            return mSmallFileSize;
        }
        return SMALL_FILE_SIZE * 1024 * 1024;
    }


    /**
     * 从sever同步剩余空间
     */
    private void refreshSpaceLeftFromServer() {
        LogUtil2.debug(TAG,"refreshSpaceLeftFromServer");
        // The request body is an empty JSON object; the common headers come from getCommonHeader.
        String url = DefaultURLFactory.getInstance().get(89, 0, "cloud_disk");
        JsonObject requestJson = new JsonObject();
        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(getCommonHeader(), url,
                    requestJson.toString());
            if ((response != null) && (response.isSuccessful())) {

                GetLeftSpaceResp resp = CloudUtils.parseResponse(response, GetLeftSpaceResp.class);
                // A failed HTTP call or an unsuccessful body leaves both cached values unchanged;
                // only an exception resets the flag, and even then mSpaceLeft keeps its old value.
                if(resp != null && resp.isSuccessful()){
                    GetLeftSpaceResp.DataBean data = resp.getData();
                    LogUtil2.debug(TAG,"data.getFreeSpace() = " + data.getFreeSpace());
                    mSpaceLeft = data.getFreeSpace();

                    LogUtil2.debug(TAG,"data.isOpenApplySpeed() = " + data.isOpenApplySpeed());
                    mSmallFileIgnore = data.isOpenApplySpeed();
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "exception = " + e.getMessage());
            mSmallFileIgnore = false;
        }
        // Placed after the try so the response is closed on both paths; it is still null if post
        // threw.
        CloudUtils.closeQuietly(response);
    }

    /**
     * Once mRunning is false no new message is scheduled, so the chain ends at the next pending
     * repeat.
     */
    private void startMonitorLooper(){
        if (mRunning){
            refreshSpaceLeftFromServer();
            mTaskHandler.sendEmptyMessageDelayed(MSG_REPEAT_MONITOR,REQUEST_TIME_INTERVAL);
        }
    }

    /**
     * 开始监控
     */
    public void beginLeftSpaceMonitoring() {
        LogUtil2.debug(TAG, "beginLeftSpaceMonitoring");
        mTaskHandler.sendEmptyMessage(MSG_START_MONITOR);
    }

    /**
     * 结束监控
     */
    public void endLeftSpaceMonitoring() {
        LogUtil2.debug(TAG, "endLeftSpaceMonitoring");
        mTaskHandler.sendEmptyMessage(MSG_STOP_MONITOR);
    }

    /**
     * All three must hold: size below the small-file threshold, the server flag on, and known free
     * space at least the apply threshold. Until a refresh succeeds, mSpaceLeft is null and the
     * result is false. For example, 10 MB with flag true and space 600 against the default 500
     * gives true.
     */
    public boolean shouldIgnoreApplySpace(long size) {
        if (size < getSmallFileSize()){
            if (mSmallFileIgnore){
                if (mSpaceLeft != null && mSpaceLeft >= getMaxFreeSpaceToApply()){
                    LogUtil2.debug(TAG,"shouldIgnoreApplySpace mSpaceLeft = " + mSpaceLeft);
                    return true;
                }
            }
        }
        return false;
    }
}
