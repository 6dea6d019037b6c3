/*
 * Adds request headers and records per-call diagnostics in the SyncHttpClient.InterceptInfo
 * carried as the request tag. Requests whose URL does not start with the auth base URL get an
 * Authorization header, and every request gets an ocloud-verification header. After the call
 * returns, a 403 from any URL other than the configured auth URL clears the stored authorization
 * and marks the token expired. Elapsed time and remote address go into the same tag, which
 * SyncHttpClient.performRequest reads after execute and passes into parseResponse.
 */
package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import app.upload.crypto.CloudSettings;
import app.upload.crypto.StringUtil;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加认证与校验请求头，并记录请求耗时与远端地址
 */
class AuthInterceptor implements Interceptor {
    final SyncHttpClient client;

    AuthInterceptor(SyncHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Relies on performRequest having set an InterceptInfo tag, because the code below writes
        // into it unconditionally.
        SyncHttpClient.InterceptInfo interceptInfo = (SyncHttpClient.InterceptInfo) request.tag();

        String url = request.url().toString();
        if (!TextUtils.isEmpty(url) && !url.startsWith(ManagerListener.getAuthBaseUrl())) {
            // 非认证服务器的请求需要带上 Authorization
            String authorization = client.authManager.getAuthorization(null);
            if (authorization == null) {
                authorization = "";
            }

            Request.Builder builder = request.newBuilder();
            // header() replaces any existing Authorization value, so a missing token still sends
            // the header with an empty value.
            builder.header("Authorization", authorization);
            request = builder.build();
        }

        Request.Builder builder = request.newBuilder();

        builder.addHeader("ocloud-verification", CloudSettings.getVerification(CloudApplication.appContext));
        Request newRequest = builder.build();
        // The timing covers only chain.proceed, that is, the network exchange after this
        // interceptor.
        long timeStart = System.currentTimeMillis();
        Response response = chain.proceed(newRequest);
        if (response.code() == 403) {
            if (!StringUtil.isEmpty(ManagerListener.getAuthUrl(client.serverUrl))) {
                // Compares against the original URL, so a 403 from the auth endpoint itself leaves
                // the stored authorization intact.
                if (!ManagerListener.getAuthUrl(client.serverUrl).equals(url)) {
                    client.authManager.clearAuthorization();
                    interceptInfo.tokenExpired = true;
                }
            }
        }

        long timeEnd = System.currentTimeMillis();
        String remoteAddr = "";

        // The connection or socket may be missing; any failure here is only printed, and the
        // address stays empty.
        try {
            if (chain.connection() != null && chain.connection().socket() != null) {
                SocketAddress remoteSocketAddress = chain.connection().socket().getRemoteSocketAddress();
                if (remoteSocketAddress != null) {
                    remoteAddr = remoteSocketAddress.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        interceptInfo.remoteAddress = remoteAddr;
        interceptInfo.elapsedMillis = timeEnd - timeStart;

        if (response.code() != 200) {
            String error = response.message();

            // Only non-200 responses whose message names a broken pipe or reset get their socket
            // shut down and closed; close failures are logged, not thrown.
            if (!error.isEmpty() && (error.contains("Broken pipe") || error.contains("Connection reset"))) {
                try {
                    Socket socket = chain.connection().socket();
                    if (socket != null) {
                        OutputStream outputStream = socket.getOutputStream();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (!socket.isOutputShutdown()) {
                            socket.shutdownOutput();
                        }
                        socket.close();
                    }
                } catch (Exception ex) {
                    LogUtil2.warning(SyncHttpClient.TAG, "intercept close socket exception = " + ex.getMessage());
                }
            }
            LogUtil2.error(SyncHttpClient.TAG, "intercept exception = " + response);
        }

        return response;
    }
}
