package app.upload.response;

import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

import app.upload.crypto.StringUtil;
import cloud.soltezo.CloudRouteHelper;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;
import text.LogHelper;

/**
 * {@link AuthInterceptor} adds the Authorization header to every request except the route request;
 * the authorization is refreshed when a request is rejected with 403;
 */
class AuthInterceptor implements Interceptor {

    /**
     * owner of the interceptor; uploader instances;
     */
    final CloudUploader owner;

    /**
     * construction method;
     *
     * @param uploader owner of the interceptor; uploader instances;
     */
    AuthInterceptor(CloudUploader uploader) {
        super();
        owner = uploader;
    }

    /**
     * implement intercept method;
     * add headers; refresh the authorization on 403;
     *
     * @param chain the next interceptor instances;
     * @return response
     * @throws IOException the exception when response by chain.process method;
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // add headers -------
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        // The tag must be the UploadStats set in CloudUploader.upload; a request without it fails
        // at the stats writes below.
        CloudUploader.UploadStats uploadStats = (CloudUploader.UploadStats) request.tag();
        // Requests to the route URL go out without an Authorization header; all others get one.
        boolean isGetRouteUrl = request.url().toString().startsWith(CloudRouteHelper.getRouteUrl());
        String authc = "";
        if (!isGetRouteUrl) {
            authc = owner.retryStore.getAuthorization();
            // A null authorization is sent as an empty header value, so the header is never left
            // out.
            if (null == authc) {
                authc = "";
            }
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.header("Authorization", authc);
            request = newRequestBuilder.build();
        }
        // time the request
        long startRequestTime = System.currentTimeMillis();
        Response response = realChain.proceed(request);
        // on 403 refresh the authorization
        if (response.code() == 403 && !StringUtil.isEmpty(CloudRouteHelper.getToken())
                && !CloudRouteHelper.getToken().equals(request.url().toString())) {
            owner.retryStore.refreshAuthorization();
            uploadStats.authExpired = true;
        }
        // The end time is taken after the 403 handling, so durationMillis also covers
        // refreshAuthorization when it runs.
        long endRequestTime = System.currentTimeMillis();

        String remoteAddress = "";
        // Failures while looking up the socket are only printed, and the address then stays empty.
        try {
            if (realChain.connection() != null && realChain.connection().socket() != null) {
                SocketAddress socketAddress = realChain.connection().socket().getRemoteSocketAddress();
                if (socketAddress != null) {
                    remoteAddress = socketAddress.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadStats.remoteAddress = remoteAddress;
        uploadStats.durationMillis = endRequestTime - startRequestTime;
        // if response code is not success; error msg;
        if (response.code() != 200) {
            // On a non-200 reply whose message mentions a broken pipe or reset, the socket's
            // output is closed and then the socket itself; close errors are only logged.
            String error = response.message();
            if (!error.isEmpty() && (error.contains("Broken pipe") || error.contains("Connection reset"))) {
                try {
                    Socket socket = realChain.connection().socket();
                    if (socket != null) {
                        OutputStream os = socket.getOutputStream();
                        if (os != null) {
                            os.close();
                        }
                        if (!socket.isOutputShutdown()) {
                            socket.shutdownOutput();
                        }
                        socket.close();
                    }
                } catch (Exception closeException) {
                    LogUtil2.warning("OCloudSdk.Client",
                            "intercept close socket exception = " + closeException.getMessage());
                }
            }
            LogHelper.logResponse("intercept exception = ", response, "OCloudSdk.Client");
        }
        // The response is returned unchanged, including 403 replies; nothing is retried here.
        return response;
    }
}
