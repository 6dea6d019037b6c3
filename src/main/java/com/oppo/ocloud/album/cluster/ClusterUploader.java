/*
 * Asks the cloud service to cluster faces, sending local metadata in pages of up to 100 rows
 * chained by a session id. executeReqCluster builds and posts one page, and dealResponse either
 * starts the next page with the session id from the reply or reports success. Every failure path
 * goes through retryReqClusterDelay, which asks the callback for a delay and re-runs the same page
 * later through a Handler on the callback's looper, or reports failure. onComplete notifies the
 * callback and then drops both the handler and the callback, so later calls reach no listener.
 */
package com.oppo.ocloud.album.cluster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Uploader the Cluster
 */
public class ClusterUploader {

    private static final String TAG = "Cluster.ClusterUploader";

    private static final boolean DEV_TEST = false;
    /**
     * Page size; also the pageSize sent to the server and the step used to decide whether more
     * pages remain.
     */
    private static final int UPLOAD_ONE_PAGE_MAX_NUM = 100;

    private static final String HTTP_CLUSTER_REQ_PARAM_IS_MANUAL = "isManual";
    private static final String HTTP_CLUSTER_REQ_PARAM_MANUAL_CATS = "manualCats";
    private static final String HTTP_CLUSTER_REQ_PARAM_PAGE = "page";
    private static final String HTTP_CLUSTER_REQ_PARAM_SESSION_ID = "reqSessionId";

    private ArrayList<GalleryTunnelUtils.TunnelMetadata> mTestList;

    private ClusterUpCompleteCallback mCompleteLis;

    /**
     * Row count read once on page 1 and reused by every later page and by the next-page check.
     */
    private int mUploadTotalNum = 0;

    /**
     * Volatile so that cancel from another thread is seen by a request running on the retry looper
     * or the caller's thread.
     */
    private volatile boolean mIsCancel = false;

    /**
     * Created lazily on the callback's looper; cleared in onDestroy, which also drops queued
     * retries.
     */
    private Handler mRetryHandler;
    private Looper mRetryLooper;

    public ClusterUploader(final ClusterUpCompleteCallback lis) {
        mCompleteLis = lis;
    }

    private void clearTestData() {
        ArrayList<GalleryTunnelUtils.TunnelMetadata> list = mTestList;

        if (null != list) {
            list.clear();
        }
    }

    /**
     * A missing, unsuccessful or unparsable response, or one without data, retries the same page
     * with the same session id; only a successful reply with data moves forward.
     */
    private void dealResponse(final Context context, final String prevSessionId, final int pageIndex, final int retryIndex, Response response) {
        try {
            if (null == response) {
                retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
                return;
            } else {
                if (response.isSuccessful()) {
                    //解析获取返回值
                    ReqTriggerClusterResult result = CloudUtils.parseResponse(response, ReqTriggerClusterResult.class);

                    if (null != result) {
                        LogUtil2.debug(TAG, "result = " + result);
                        ReqTriggerClusterResult.Data data = result.getData();
                        if (data != null) {
                            // next page
                            if (mUploadTotalNum > pageIndex * UPLOAD_ONE_PAGE_MAX_NUM) {
                                // The next page runs synchronously inside this call and carries
                                // the current retry count forward.
                                executeReqCluster(context, data.getReqSessionId(), pageIndex + 1, retryIndex);
                            } else {
                                onComplete("success");
                            }
                        } else {
                            retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
                        }
                    } else {
                        retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
                    }

                } else {
                    retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "reqTriggerCluster e=" + e);
            retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
        }

    }

    private ArrayList<GalleryTunnelUtils.TunnelMetadata> getTestPageList(final Context context, final int pageCount, final int pageIndex) {
        ArrayList<GalleryTunnelUtils.TunnelMetadata> list = new ArrayList<GalleryTunnelUtils.TunnelMetadata>();

        for (int i = pageIndex; i < (pageIndex + pageCount); i++) {
            if (null != mTestList){
                list.add(mTestList.get(i));
            }
        }

        return list;
    }

    /**
     * Synchronized so concurrent retries build only one handler.
     */
    private synchronized void initRetryHandler() {
        if (null == mRetryHandler) {
            if ( null == mRetryLooper && null != mCompleteLis) {
                mRetryLooper = mCompleteLis.getThreadLooper();
            }

            // Without a looper there is nowhere to schedule retries, so the upload ends as failed
            // and the handler stays null.
            if (null == mRetryLooper) {
                // interrupt
                onComplete("fail");
                return;
            }

            mRetryHandler = new Handler(mRetryLooper) {
                @Override
                public void handleMessage(final Message msg) {
                    switch (msg.what) {
                        case ClusterManager.MSG_WHAT_REQ_CLUSTER: {
                            // These bundle keys must match the ones written in sendRetryMessage.
                            String reqSessionId = msg.getData().getString("MSG_EXTRA_REQ_SESSION_ID");
                            int pageIndex = msg.getData().getInt("MSG_EXTRA_PAGE_INDEX");
                            int retryIndex = msg.getData().getInt("MSG_EXTRA_RETRY_INDEX");
                            // Retries run on the looper thread using the application context, not
                            // the context of the first call.
                            executeReqCluster(CloudApplication.appContext, reqSessionId, pageIndex, retryIndex);
                            LogUtil2.debug(TAG, "handleMessage MSG_WHAT_REQ_CLUSTER reqSessionId = " + reqSessionId
                                    + ", pageIndex = " + pageIndex + ", retryIndex = " + retryIndex);

                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Builds the sample list only once; later calls keep the first list but still return maxNum.
     */
    private int initTestData(final int maxNum) {

        if (mTestList == null) {
            mTestList = new ArrayList<GalleryTunnelUtils.TunnelMetadata>();
            for (int i=0; i<maxNum; i++) {
                GalleryTunnelUtils.TunnelMetadata metadata = new GalleryTunnelUtils.TunnelMetadata();
                metadata.mId = i;
                metadata.mFilePath = "mFilePath_fhieahfuehfeoaifj - " + i;
                mTestList.add(metadata);
            }
        }
        return maxNum;
    }

    /**
     * Removing all callbacks and messages cancels any pending retry; nulling the callback makes
     * later onComplete calls notify no one.
     */
    private void onDestroy() {
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
            mRetryHandler = null;
        }

        if (null != mCompleteLis) {
            mCompleteLis = null;
        }
    }

    private ArrayList<GalleryTunnelUtils.TunnelMetadata> packageUploadManualCategory(final Context context, int pageIndex) {
        ArrayList<GalleryTunnelUtils.TunnelMetadata> list = null;

        // Pages are 1-based; with 250 rows page 3 starts at 200, and since 300 >= 250 it reads the
        // last 50 rows.
        int startIndex = (pageIndex - 1) * UPLOAD_ONE_PAGE_MAX_NUM;
        // Past the end, or with no rows, null is returned and the request goes out without manual
        // categories.
        if (mUploadTotalNum > startIndex) {
            try{
                int count;
                if (UPLOAD_ONE_PAGE_MAX_NUM * pageIndex >= mUploadTotalNum) {
                    count = mUploadTotalNum - startIndex;
                } else {
                    count = UPLOAD_ONE_PAGE_MAX_NUM;
                }
                // A failed read is logged and yields null, which sends the page as automatic
                // rather than retrying.
                list = GalleryTunnelUtils.getBatchRequestData(context, count, startIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }

        return list;
    }

    private void retryReqClusterDelay(String prevSessionId, final int pageIndex, final int retryIndex) {
        if (mIsCancel) {
            LogUtil2.debug(TAG, "mIsCancel == true, do nothing.");
            onComplete("fail");
            return;
        }

        final ClusterUpCompleteCallback lis = mCompleteLis;
        // A delay of -1, or no callback, means give up; the callback decides the retry limit from
        // the retry index.
        long retryInterval = lis != null ? lis.getRetryInternalTime(retryIndex) : -1;

        if (-1 != retryInterval) {
            // The message carries the next retry index and the session id from before the failed
            // page.
            sendRetryMessage(prevSessionId, pageIndex, retryIndex + 1, retryInterval);
        } else {
            onComplete("fail");
        }
    }

    private void sendRetryMessage(final String prevSessionId, final int pageIndex, final int retryIndex, long delay) {
        if (null == mRetryHandler) {
            initRetryHandler();
        }

        // initRetryHandler may already have completed the upload as failed when no looper was
        // available.
        if (null == mRetryHandler) {
            return;
        }

        Message message = mRetryHandler.obtainMessage(ClusterManager.MSG_WHAT_REQ_CLUSTER);
        Bundle bundle = new Bundle();
        bundle.putString("MSG_EXTRA_REQ_SESSION_ID", prevSessionId);
        bundle.putInt("MSG_EXTRA_PAGE_INDEX", pageIndex);
        bundle.putInt("MSG_EXTRA_RETRY_INDEX", retryIndex);
        message.setData(bundle);
        mRetryHandler.sendMessageDelayed(message, delay);
        LogUtil2.debug(TAG, "sendDownRetryMessage reqSessionId = " + prevSessionId + ", pageIndex = " + pageIndex
                + ", retryIndex = " + retryIndex + ", internalTime = " + delay);
    }

    /**
     * Forces one fail report now; any request in flight sees the flag at its next check, and its
     * own onComplete finds no callback.
     */
    public void cancel() {
        mIsCancel = true;
        onComplete("fail"); // force call completed.
    }

    /**
     * 请求云端对当前已上传的图片进行分类
     */
    public void executeReqCluster(final Context context, final String prevSessionId, final int pageIndex, final int retryIndex) {
        LogUtil2.debug(TAG, "executeReqCluster reqSessionId = " + prevSessionId + ", pageIndex = " + pageIndex
                + ", retryIndex = " + retryIndex);

        Response response = null;
        try {
            final ClusterUpCompleteCallback lis = mCompleteLis;
            if (lis != null) {
                // The callback's precondition check can end the upload as failed before any
                // network work.
                if (!lis.checkPreRequest()) {
                    onComplete("fail");
                    return;
                }

                if (mIsCancel) {
                    LogUtil2.debug(TAG, "mIsCancel == true, do nothing.");
                    onComplete("fail");
                    return;
                }

                //提交Cluster命令协议，启动云侧人脸分析
                HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

                String httpUrl = DefaultURLFactory.getInstance().get(34, 65536, "cluster");
                LogUtil2.debug(TAG, "executeReqCluster() start. httpUrl:" + httpUrl);

                // Only the first page counts the rows, so a retry of page 1 recounts them while
                // later pages reuse the stored total.
                if (1 == pageIndex) {
                    // first to record, by page data;
                    mUploadTotalNum = GalleryTunnelUtils.getAllRequestDataCount(context);
                }

                JsonObject requestJson = new JsonObject();
                // 将需要手动分类的栏目发送给云侧，如果是自动模式，则是空的。
                // 这里采用分页的方式请求图片相关信息出来。

                requestJson.addProperty(HTTP_CLUSTER_REQ_PARAM_IS_MANUAL, false); // default is auto

                ArrayList<GalleryTunnelUtils.TunnelMetadata> childList = packageUploadManualCategory(context, pageIndex);
                if (childList != null && childList.size() > 0) {

                    String manualCats = ClusterProtocol.formatProtocolGroupEntry(childList);
                    if (!TextUtils.isEmpty(manualCats)) {
                        // The protocol string is reparsed so it nests as a JSON array instead of
                        // an escaped string.
                        requestJson.add(HTTP_CLUSTER_REQ_PARAM_MANUAL_CATS, new JsonParser().parse(manualCats).getAsJsonArray());
                        requestJson.addProperty(HTTP_CLUSTER_REQ_PARAM_IS_MANUAL, true);
                    }

                    LogUtil2.info(TAG, "manualCats = " + manualCats);
                }

                // page
                ClusterProtocol.ClusterPage pageExtra = new ClusterProtocol.ClusterPage();
                pageExtra.pageIndex = pageIndex;
                pageExtra.totalCount = mUploadTotalNum;
                pageExtra.pageSize = UPLOAD_ONE_PAGE_MAX_NUM;

                String pageJson = CloudUtils.toJson(pageExtra);
                if (!TextUtils.isEmpty(pageJson)) {
                    requestJson.add(HTTP_CLUSTER_REQ_PARAM_PAGE, new JsonParser().parse(pageJson).getAsJsonObject());
                }

                // session id returned by the previous page
                if (!TextUtils.isEmpty(prevSessionId)) {
                    requestJson.addProperty(HTTP_CLUSTER_REQ_PARAM_SESSION_ID, prevSessionId);
                }

                String requestBody = requestJson.toString();

                // Cancellation is checked again just before and just after the blocking post, so a
                // cancel during building or sending ends the upload without handling the reply.
                if (mIsCancel) {
                    LogUtil2.debug(TAG, "mIsCancel == true, do nothing.");
                    onComplete("fail");
                    return;
                }

                response = HttpClientHelper.getInstance().post(headers, httpUrl, requestBody);

                if (mIsCancel) {
                    LogUtil2.debug(TAG, "mIsCancel == true, do nothing.");
                    onComplete("fail");
                    return;
                }

                LogUtil2.debug(TAG, "requestJson:" + requestBody + ", response:" + response);

                dealResponse(context, prevSessionId, pageIndex, retryIndex, response);

            } else {
                onComplete("fail");
            }

        } catch (CloudException e) {
            LogUtil2.error(TAG, "reqTriggerCluster e=" + e);
            retryReqClusterDelay(prevSessionId, pageIndex, retryIndex);
        } finally {
            // Because the next page runs inside dealResponse, each response stays open until all
            // later pages have returned.
            CloudUtils.closeQuietly(response);
        }

    }

    /**
     * Synchronized with handler creation; reports the status and then tears down, so the callback
     * is notified at most once.
     */
    public synchronized void onComplete(final String status) {
        if (null != mCompleteLis) {
            mCompleteLis.onUpComplete(status);
        }
        onDestroy();
    }
}
