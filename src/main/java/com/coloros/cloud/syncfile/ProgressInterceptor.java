/*
 * Wraps each response body in a CountingResponseBody so that reads report progress to the
 * listener, tagged with the flag and id given at construction. SyncHttpClient.postWithState adds
 * it per call as an application interceptor. Non-200 responses whose message names a broken pipe
 * or a connection reset have their socket shut down and closed, and close failures are only
 * logged.
 */
package com.coloros.cloud.syncfile;

import app.upload.response.CountingResponseBody;
import app.upload.response.ProgressListener;
import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 处理响应进度
 */
class ProgressInterceptor implements Interceptor {
    final ProgressListener listener;
    /**
     * postWithState passes its useTransportInGprs and ioLimitLevel arguments here; both are only
     * forwarded to CountingResponseBody.
     */
    final boolean progressEnabled;
    final int progressId;

    ProgressInterceptor(SyncHttpClient client, ProgressListener listener, boolean progressEnabled, int progressId) {
        this.listener = listener;
        this.progressEnabled = progressEnabled;
        this.progressId = progressId;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        Response.Builder responseBuilder = response.newBuilder();
        // Wrapping happens after proceed, so progress is counted as the caller reads the body, not
        // during the exchange.
        responseBuilder.body(new CountingResponseBody(response.body(), listener, null, progressEnabled, progressId));

        Response newResponse = responseBuilder.build();
        if (newResponse.code() != 200) {
            String error = newResponse.message();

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
            // Logs the unwrapped response; the caller gets newResponse, whose body is the counting
            // wrapper.
            LogUtil2.error(SyncHttpClient.TAG, "intercept exception = " + response);
        }

        return newResponse;
    }
}
