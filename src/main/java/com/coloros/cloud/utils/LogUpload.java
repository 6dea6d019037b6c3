package com.coloros.cloud.utils;

import android.text.TextUtils;

import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.customer.feedback.sdk.provider.UrlProvider;
import com.oplus.log.LogService;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Log upload asked by the server (push action "enable_log_upload"): the push content
 * (LogMessageBean) names the trace and the time range, LogUtil2.uploadLogs hands them to the log
 * SDK, which packs the log files and lets LogUploadListener send the pack.
 */
public class LogUpload {
    private static final String TAG = "LogUpload";

    private LogUpload() {
    }

    /**
     * The "content" of the push: trace id, time range in ms (as text) and force ("1" forces the
     * upload).
     */
    public static class LogMessageBean {
        private String traceId;
        private String beginTime;
        private String endTime;
        private String force;
        private String tracePkg;

        public String getTraceId() {
            return traceId;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getForce() {
            return force;
        }

        public String getTracePkg() {
            return tracePkg;
        }
    }

    /**
     * Sends the pack the log SDK made, as the developer log upload does (a multipart form with the
     * file as "devfile"), to the log upload address of the feedback SDK bundled in the app.
     */
    public static class LogUploadListener implements LogService.UploadHandler {
        @Override
        public boolean upload(String business, String traceId, File file, boolean force) {
            String url = EnvConfig.getDnsUrl(UrlProvider.getUploadLogUrl());
            if (TextUtils.isEmpty(url) || file == null || !file.isFile()) {
                LogUtil2.warning(TAG, "upload skipped, url = " + url + ", file = " + file);
                return false;
            }
            MultipartBody.Builder body = new MultipartBody.Builder();
            body.setType(MultipartBody.FORM);
            body.addFormDataPart("business", String.valueOf(business));
            body.addFormDataPart("traceId", String.valueOf(traceId));
            body.addFormDataPart("force", force ? "1" : "0");
            body.addFormDataPart("devfile", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            Request request = new Request.Builder().url(url).post(body.build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                LogUtil2.info(TAG, "upload response code = " + response.code());
                return response.isSuccessful();
            } catch (IOException e) {
                LogUtil2.warning(TAG, "upload failed: " + e);
                return false;
            }
        }
    }
}
