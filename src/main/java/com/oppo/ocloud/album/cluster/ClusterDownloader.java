/*
 * Downloads cluster results page by page over HTTP, stores them through GalleryTunnelUtils, and
 * reports "success" or "fail" with a version to a ClusterDownCompleteCallback.
 * executeReqClusterResult posts version and pageIndex with headers set by addHeader. dealResponse
 * then stores the page and fetches the next one, finishes, or schedules a retry. Retries run
 * through a Handler on the callback's looper and re-enter executeReqClusterResult after the
 * callback's delay for that retry count; a delay of -1 ends in failure. onComplete notifies and
 * then drops the callback and handler, so each instance notifies at most once.
 */
package com.oppo.ocloud.album.cluster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import text.LogHelper;

public class ClusterDownloader
{
    private static final String HTTP_CLUSTER_REQ_PARAM_PAGEINDEX = "pageIndex";
    private static final String HTTP_CLUSTER_REQ_PARAM_VERSION = "version";
    private static final String TAG = "Cluster.ClusterDownloader";
    /**
     * This field and the next two are sent as request headers; they stay 0 or null unless
     * addHeader runs before the request.
     */
    private long mEnterFaceAlbumSetTime;
    private String mFaceSDKVersion;
    private ClusterDownCompleteCallback mCompleteCallback;
    /**
     * Volatile so a cancel from another thread is seen by the thread running the request and the
     * retry handler.
     */
    private volatile boolean mIsCancel = false;
    private long mManualFaceTime;
    /**
     * Created lazily by initRetryHandler and cleared by onDestroy; the looper below is kept across
     * that.
     */
    private Handler mRetryHandler;
    private Looper mRetryLooper;
    
    public ClusterDownloader(final ClusterDownCompleteCallback mCompleteCallback) {
        this.mCompleteCallback = mCompleteCallback;
    }
    
    /**
     * clusterVersion is the version sent, pageIndex the requested page, retryIndex the retry count. A missing, failed or
     * unparseable response retries the same page and version. Failure reports the sent version;
     * success reports the returned one.
     */
    private void dealResponse(final Context context, final long clusterVersion, final int pageIndex, final int retryIndex, final Response httpResponse) {
        try {
            if (httpResponse == null) {
                this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
                return;
            }
            if (httpResponse.isSuccessful()) {
                final ReqGetClusterResult reqGetClusterResult = CloudUtils.parseResponse(httpResponse, ReqGetClusterResult.class);
                if (reqGetClusterResult == null || reqGetClusterResult.getData() == null) {
                    this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
                }
                else {
                    LogUtil2.debug("Cluster.ClusterDownloader", "result:" + reqGetClusterResult.toString());
                    final ClusterProtocol.ClusterPage page = reqGetClusterResult.getData().getPage();
                    if (this.mIsCancel) {
                        LogUtil2.debug("Cluster.ClusterDownloader", "mIsCancel == true, do nothing.");
                        this.onComplete("fail", clusterVersion);
                    }
                    else if (page != null) {
                        final long version = reqGetClusterResult.getData().getVersion();
                        LogUtil2.debug("Cluster.ClusterDownloader", "page = " + page.toString() + ", newVersion = " + version);
                        // When the server returns page 1, all stored response data is cleared
                        // first, so a fresh sequence replaces the old data instead of adding to
                        // it.
                        if (page.pageIndex == 1) {
                            GalleryTunnelUtils.clearAllResponseData(context);
                        }
                        final List<ClusterProtocol.GroupEntry> clusterCats = reqGetClusterResult.getData().getClusterCats();
                        // Entries are stored when the server page matches the one requested, or
                        // when it is page 1 after that reset.
                        if (clusterCats != null && (pageIndex == page.pageIndex || page.pageIndex == 1)) {
                            GalleryTunnelUtils.insertTunnelData(context, ClusterProtocol.parserProtocolGroupEntry(CloudUtils.toJson(clusterCats)));
                        }
                        if (this.mIsCancel) {
                            LogUtil2.debug("Cluster.ClusterDownloader", "mIsCancel == true, do nothing.");
                            this.onComplete("fail", clusterVersion);
                        }
                        else {
                            final boolean isSameIndex = pageIndex == page.pageIndex;
                            if (!isSameIndex) {
                                // The server restarted at page 1 with data already reset and
                                // stored, so the download goes on with page 2 under the returned
                                // version. This goes through the retry path, which advances the
                                // retry count and waits the callback's delay.
                                if (page.pageIndex == 1) {
                                    LogUtil2.error("Cluster.ClusterDownloader", "(!isSameIndex && page.pageIndex == PAGE_INDEX_DEFAULT) == true");
                                    this.retryReqClusterResultDelay(version, 2, retryIndex);
                                }
                                else {
                                    LogUtil2.error("Cluster.ClusterDownloader", "(!isSameIndex && page.pageIndex != PAGE_INDEX_DEFAULT) == false");
                                    this.onComplete("fail", clusterVersion);
                                }
                            }
                            else if (page.totalCount > page.pageSize * page.pageIndex) {
                                // Fetches the next page at once, on this same thread and with the
                                // same retry count, under the server's version.
                                this.executeReqClusterResult(context, version, pageIndex + 1, retryIndex);
                            }
                            else {
                                this.onComplete("success", version);
                            }
                        }
                    }
                    else {
                        this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
                    }
                }
            }
            else {
                this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
            }
        }
        catch (Exception ex) {
            LogHelper.logException("reqTriggerCluster e=", ex, "Cluster.ClusterDownloader");
            this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
        }
    }
    
    /**
     * With no looper available, this reports failure with version -1 and leaves the handler null,
     * so sendDownRetryMessage then sends nothing.
     */
    private synchronized void initRetryHandler() {
        if (this.mRetryHandler == null) {
            if (this.mRetryLooper == null && this.mCompleteCallback != null) {
                this.mRetryLooper = this.mCompleteCallback.getThreadLooper();
            }
            if (this.mRetryLooper == null) {
                this.onComplete("fail", -1L);
                return;
            }
            this.mRetryHandler = new Handler(this.mRetryLooper) {
                @Override
                public void handleMessage(final Message message) {
                    // Reads the Bundle keys written by sendDownRetryMessage and restarts the
                    // request with the application context.
                    if (message.what == ClusterManager.MSG_WHAT_REQ_CLUSTER_RESULT) {
                        final long clusterVersion = message.getData().getLong("MSG_EXTRA_CLUSTER_VERSION");
                        final int pageIndex = message.getData().getInt("MSG_EXTRA_PAGE_INDEX");
                        final int retryIndex = message.getData().getInt("MSG_EXTRA_RETRY_INDEX");
                        ClusterDownloader.this.executeReqClusterResult(CloudApplication.appContext, clusterVersion, pageIndex, retryIndex);
                        LogUtil2.debug("Cluster.ClusterDownloader", "handleMessage MSG_WHAT_REQ_CLUSTER_RESULT clusterVersion = " + clusterVersion + ", pageIndex = " + pageIndex + ", retryIndex = " + retryIndex);
                    }
                }
            };
        }
    }
    
    /**
     * Removing all callbacks and messages stops pending retries from firing after completion or
     * cancel.
     */
    private void onDestroy() {
        if (this.mRetryHandler != null) {
            this.mRetryHandler.removeCallbacksAndMessages(null);
            this.mRetryHandler = null;
        }
        if (this.mCompleteCallback != null) {
            this.mCompleteCallback = null;
        }
    }
    
    /**
     * The callback is asked for the delay using the current count, and the message carries count +
     * 1: the first failure asks for the delay for 0 and schedules retry 1. No callback, or a delay
     * of -1, means give up with the version that was sent.
     */
    private void retryReqClusterResultDelay(final long clusterVersion, final int pageIndex, final int retryIndex) {
        if (this.mIsCancel) {
            LogUtil2.debug("Cluster.ClusterDownloader", "mIsCancel == true, do nothing.");
            this.onComplete("fail", clusterVersion);
            return;
        }
        long retryInternalTime;
        final ClusterDownCompleteCallback callback = this.mCompleteCallback;
        if (callback != null) {
            retryInternalTime = callback.getRetryInternalTime(retryIndex);
        }
        else {
            retryInternalTime = -1L;
        }
        if (retryInternalTime == -1L) {
            this.onComplete("fail", clusterVersion);
            return;
        }
        this.sendDownRetryMessage(clusterVersion, pageIndex, retryIndex + 1, retryInternalTime);
    }
    
    public void addHeader(final long mEnterFaceAlbumSetTime, final long mManualFaceTime, final String mFaceSDKVersion) {
        this.mEnterFaceAlbumSetTime = mEnterFaceAlbumSetTime;
        this.mManualFaceTime = mManualFaceTime;
        this.mFaceSDKVersion = mFaceSDKVersion;
    }
    
    /**
     * Reports failure with -1 at once and clears the callback and pending retries, so later
     * failure reports from a request still in flight reach no one.
     */
    public void cancel() {
        this.mIsCancel = true;
        this.onComplete("fail", -1L);
    }
    
    /**
     * A false checkPreRequest fails without retrying. Only CloudException is turned into a retry
     * here; exceptions inside dealResponse are handled there.
     */
    public void executeReqClusterResult(final Context context, final long clusterVersion, final int pageIndex, final int retryIndex) {
        try {
            final ClusterDownCompleteCallback callback = this.mCompleteCallback;
            if (callback == null) {
                this.onComplete("fail", clusterVersion);
                return;
            }
            if (!callback.checkPreRequest()) {
                this.onComplete("fail", clusterVersion);
                return;
            }
            final HashMap<String, String> buildHttpRequestHeadersNoEncypt = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            // The SDK version goes through Base64 encoding; the two times are sent as decimal
            // strings.
            buildHttpRequestHeadersNoEncypt.put("OCLOUD-SENSE-SDK-VERSION", CloudUtils3.encodeBase64Wrapped(this.mFaceSDKVersion));
            buildHttpRequestHeadersNoEncypt.put("OCLOUD-ENTER-FACE-ALBUM-TIME", String.valueOf(this.mEnterFaceAlbumSetTime));
            buildHttpRequestHeadersNoEncypt.put("OCLOUD-MANUAL-FACE-TIME", String.valueOf(this.mManualFaceTime));
            final String value = DefaultURLFactory.getInstance().get(35, 65536, "cluster");
            LogUtil2.debug("Cluster.ClusterDownloader", "executeReqClusterResult() start httpUrl:" + value);
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("version", clusterVersion);
            jsonObject.addProperty("pageIndex", pageIndex);
            final String requestJson = jsonObject.toString();
            // Cancel is checked before and after the blocking post. A cancelled response still
            // goes to CloudUtils.closeQuietly before returning, as on the normal path.
            if (this.mIsCancel) {
                LogUtil2.debug("Cluster.ClusterDownloader", "mIsCancel == true, do nothing.");
                this.onComplete("fail", clusterVersion);
                return;
            }
            final Response post = HttpClientHelper.getInstance().post(buildHttpRequestHeadersNoEncypt, value, requestJson);
            if (this.mIsCancel) {
                LogUtil2.debug("Cluster.ClusterDownloader", "mIsCancel == true, do nothing.");
                this.onComplete("fail", clusterVersion);
                CloudUtils.closeQuietly(post);
                return;
            }
            LogUtil2.debug("Cluster.ClusterDownloader", "requestJson:" + requestJson + ", response:" + post);
            // dealResponse can fetch the next page recursively before returning, so each page's
            // response is closed only after the deeper pages finish.
            this.dealResponse(context, clusterVersion, pageIndex, retryIndex, post);
            CloudUtils.closeQuietly(post);
        }
        catch (CloudException ex) {
            LogHelper.logException("reqTriggerCluster e=", ex, "Cluster.ClusterDownloader");
            this.retryReqClusterResultDelay(clusterVersion, pageIndex, retryIndex);
        }
    }
    
    /**
     * Synchronized so notifying and clearing the callback happen together; once a cancel and a
     * completion race, only the first one reaches the callback.
     */
    public synchronized void onComplete(final String result, final long version) {
        if (this.mCompleteCallback != null) {
            this.mCompleteCallback.onDownComplete(result, version);
        }
        this.onDestroy();
    }
    
    /**
     * Public, so a caller can also start a download on the handler's looper after a delay; the
     * message keys must match those read in handleMessage.
     */
    public void sendDownRetryMessage(final long clusterVersion, final int pageIndex, final int retryIndex, final long delayMillis) {
        if (this.mRetryHandler == null) {
            this.initRetryHandler();
        }
        final Handler retryHandler = this.mRetryHandler;
        if (retryHandler == null) {
            return;
        }
        final Message obtainMessage = retryHandler.obtainMessage(ClusterManager.MSG_WHAT_REQ_CLUSTER_RESULT);
        final Bundle data = new Bundle();
        data.putLong("MSG_EXTRA_CLUSTER_VERSION", clusterVersion);
        data.putInt("MSG_EXTRA_PAGE_INDEX", pageIndex);
        data.putInt("MSG_EXTRA_RETRY_INDEX", retryIndex);
        obtainMessage.setData(data);
        retryHandler.sendMessageDelayed(obtainMessage, delayMillis);
        LogUtil2.debug("Cluster.ClusterDownloader", "sendDownRetryMessage clusterVersion = " + clusterVersion + ", pageIndex = " + pageIndex + ", retryIndex = " + retryIndex + ", internalTime = " + delayMillis);
    }
}
