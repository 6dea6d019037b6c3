/*
 * Background job that fetches the home popup config, decides whether its first banner is due,
 * downloads that banner's image and hands the result to the main thread. It posts an empty JSON
 * body and parses the reply into GetHomePopupWindowResponse. It then checks isShow, the banner
 * fields, and the last show time stored per cover id against a day interval. A cover that is not
 * yet due is reported through callBackPopupAsync. A due cover, when a callback exists, is
 * downloaded with Glide and posted as ShowPopupRunnable.
 */
package com.coloros.cloud.homepopupwindow;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.URLFactory;
import com.coloros.cloud.protocol.homepopupwindow.GetHomePopupWindowResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

final class RequestPopupTask implements Runnable {
    private static final String TAG = "HomePopupWindowHelper";

    /**
     * When null, the image is never downloaded and nothing is posted.
     */
    final HomePopupWindowHelper.PopupReadyCallback callback;

    RequestPopupTask(HomePopupWindowHelper.PopupReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (LogUtil2.loggable) {
            LogUtil2.debug(TAG, "requestHomePopupWindow");
        }

        Response response = null;
        String coverId=null, linkUrl=null, appType=null
                ,imageUrl=null;
        HashMap<String, String> headers =
                HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        String url = urlFactory.get(122, 0, null);
        try {
            // A non-200 response with a body is closed and dropped here, so later code sees null.
            // Only CloudException is caught; other exceptions from post propagate out of run.
            response = HttpClientHelper.getInstance().post(headers, url, "{}");
            if (response != null && response.body() != null && response.code() != 200) {
                if (LogUtil2.loggable) {
                    LogUtil2.error(TAG, "requestHomePopupWindow failed, code = " + response.code() + ", msg = " + response.message());
                }
                CloudUtils.closeQuietly(response);
                response = null;
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "requestHomePopupWindow failed, error = " + e.getMessage());
        }

        GetHomePopupWindowResponse.GetHomePopupWindowResult data = null;
        if (response == null) {
            if (LogUtil2.loggable) {
                LogUtil2.error(TAG, "getPopupWindowInfo: response == null");
            }
        } else {
            try {
                ResponseBody body = response.body();
                // The whole body is decoded as UTF-8, and the finally block closes the response
                // whether parsing succeeds or throws.
                String content = new String(body.bytes(), "UTF-8");
                if (LogUtil2.loggable) {
                    LogUtil2.debug(TAG, "body:" + content);
                }
                GetHomePopupWindowResponse popupWindowResponse = CloudUtils.fromJson(content, GetHomePopupWindowResponse.class);
                // data is set only for a parsed, successful reply that carries a data object; in
                // every other case no popup is shown.
                if (popupWindowResponse == null || !popupWindowResponse.isSuccessful() || popupWindowResponse.getData() == null) {
                    if (LogUtil2.loggable) {
                        LogUtil2.error(TAG, "getPopupWindowInfo failed: popupWindowResponse == null || code != 200 || data == null");
                    }
                } else {
                    data = popupWindowResponse.getData();
                }
            } catch (Exception e) {
                if (LogUtil2.loggable) {
                    LogUtil2.error(TAG, "getPopupWindowInfo failed:" + e.getMessage());
                }
            } finally {
                CloudUtils.closeQuietly(response);
            }
        }
        boolean isShow=false;
        if (data != null && data.isShow) {
            List<GetHomePopupWindowResponse.BannerEntity> banners = data.banners;
            // Only the first banner is considered; any later banners are ignored.
            if (banners != null && banners.size() != 0 && banners.get(0) != null) {
                coverId = banners.get(0).coverId;
                imageUrl = banners.get(0).imageUrl;
                if (!TextUtils.isEmpty(coverId) && !TextUtils.isEmpty(imageUrl)) {
                    // A value of -1 is treated as never shown, so isShow stays true with no
                    // interval check.
                    long lastShowTime = PrefUtils.getHomePopupWindowTime(CloudApplication.appContext, coverId);
                    isShow = true;
                    // already shown once: show again only after the interval (in days) has passed
                    if (lastShowTime != -1) {
                        long currentTime = System.currentTimeMillis();
                        LogUtil2.debug(TAG, "lastShowTime:" + lastShowTime + ", currentTime:" + currentTime + ", interval:" + data.interval);
                        // interval is in days. With interval 3, a cover last shown at T is due
                        // only once the current time exceeds T + 259,200,000 ms. With interval 0,
                        // any later time is due. The 1000L keeps the product in long arithmetic.
                        isShow = lastShowTime + 24 * 60 * 60 * 1000L * data.interval < currentTime;
                        LogUtil2.debug(TAG, isShow ? "show" : "interval");
                        if (!isShow) {
                            HomePopupWindowHelper.callBackPopupAsync(coverId);
                        }
                    }
                } else {
                    if (LogUtil2.loggable) {
                        LogUtil2.error(TAG, "isShowPopupWindow error: popupWindowId = " + coverId + ", imgUrl = " + imageUrl);
                    }
                }
            } else {
                if (LogUtil2.loggable) {
                    LogUtil2.error(TAG, "isShowPopupWindow error: banners == null");
                }
            }
        }
        // data and banners.get(0) are non-null here because isShow is set true only after those
        // checks passed.
        if(isShow && callback!=null){
            coverId=data.banners.get(0).coverId;
            imageUrl=data.banners.get(0).imageUrl;
            linkUrl=data.banners.get(0).linkUrl;
            appType=data.banners.get(0).appType;
            try {
                // submit().get() blocks this worker thread until Glide has the file; download
                // errors arrive as exceptions and are only logged, so no popup appears.
                File file = (File) CloudUtils.getGlideManager(CloudApplication.appContext).downloadOnly().load(imageUrl).submit().get();
                if (file != null && file.exists()) {
                    // The callback is posted to the main thread instead of running on this worker
                    // thread.
                    ThreadUtils.runOnMainThread(new ShowPopupRunnable(this, file, coverId, linkUrl, appType));
                }else{
                    if (LogUtil2.loggable) {
                        LogUtil2.error(TAG, "file == null");
                    }
                }
            }catch (Exception e) {
                if (LogUtil2.loggable) {
                    LogUtil2.error(TAG, "load img err:" + e.getMessage());
                }
            }
        }

    }
}
