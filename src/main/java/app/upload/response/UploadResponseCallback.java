/*
 * Turns the outcome of an asynchronous upload call into a ResponseInfo and hands it to the stored
 * UploadResultListener. onFailure maps the exception to a negative error code. onResponse reads
 * the UploadStats tag, which CloudUploader.upload attaches and AuthInterceptor fills in, and takes
 * the remote address, duration and auth-expired flag from it. It then reads the body and derives
 * an error text from the JSON "error" field or from the raw body. Each path in both methods calls
 * onResult once before it returns or throws.
 */
package app.upload.response;

import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.StringUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Http callback; to illustrate the details of response from remote http service;
 */
class UploadResponseCallback implements Callback {

    /**
     * result listener to handle the callback event;
     */
    final UploadResultListener listener;

    /**
     * Constructor
     *
     * @param uploader the uploader instance
     * @param listener result callback listener
     */
    UploadResponseCallback(CloudUploader uploader, UploadResultListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Maps the failure to an error code and passes it to the listener.
     * <p>
     * implements the method onFailure in interface {@link Callback}
     *
     * @param call http call instance
     * @param e    exception instances
     */
    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil2.error("OCloudSdk.Client", "-----> error = " + e.toString());
        String errMsg = e.getMessage();
        // Stays -1 when none of the checks below match.
        int errCode = -1;
        // The order of these checks matters. For example, a ConnectException whose message
        // contains "Connection reset" takes the -1005 branch and never reaches the -1004 check.
        if (e instanceof UploadCancelChecker.UploadCancelledException) {
            errCode = -2;
        } else if (e instanceof UnknownHostException) {
            errCode = -1003;
        } else if (errMsg != null && (errMsg.indexOf("Broken pipe") == 0 || errMsg.contains("Connection reset")
                || errMsg.contains("unexpected end of stream"))) {
            // "Broken pipe" counts only at the start of the message, because indexOf must be 0.
            // The other two phrases count anywhere in the message.
            errCode = -1005;
        } else if (e instanceof SocketTimeoutException) {
            errCode = -1001;
        } else if (e instanceof ConnectException) {
            errCode = -1004;
        }

        HttpUrl url = call.request().url();
        // No response exists here, so there is no JSON or headers, the remote address is empty and
        // duration and length are zero. The exception message is the error text, and the listener
        // gets null data.
        ResponseInfo info = new ResponseInfo(null, null, errCode, url.host(),
                url.encodedPath(),
                "", url.port(), 0, 0, e.getMessage());
        this.listener.onResult(info, null);
    }

    /**
     * In this method, the response body is read and, for failed requests, converted to an error message
     * which is passed to the listener together with the body.
     * <p>
     * override  onResponse method of {@link Callback} interface;
     *
     * @param call     http call instance
     * @param response http response
     * @throws IOException I/O error will be thrown
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        CloudUploader.UploadStats uploadStats = (CloudUploader.UploadStats) response.request().tag();
        String remoteAddress = uploadStats.remoteAddress;
        long durationMillis = uploadStats.durationMillis;
        // True only when AuthInterceptor saw a 403 with a non-empty route token and refreshed the
        // authorization.
        boolean authExpired = uploadStats.authExpired;

        UploadResultListener listener = this.listener;
        int statusCode = response.code();

        HttpUrl url = response.request().url();

        byte[] body;
        // Kept as the error only by the read-failure paths for statuses other than 200 and 206.
        String error = "null body";
        // A 403 that triggered an authorization refresh is reported as -9, so the listener can
        // tell it apart from a plain 403. The other status branches still test the raw
        // response.code().
        int realStatusCode = statusCode;

        try {
            // Reads the whole body into memory. A read failure skips the parsing below and goes to
            // a catch branch.
            body = response.body().bytes();
            if (realStatusCode == 403 && authExpired) {
                realStatusCode = -9;
            }
        } catch (IOException | IllegalStateException readException) {
            LogUtil2.error("OCloudSdk.Client", "------->response exception:" + readException.toString());
            String message = readException.getMessage();
            if (realStatusCode == 403 && authExpired) {
                realStatusCode = -9;
            }
            CloudUploader.getContentType(response).equals("application/json");
            // After a failed read, 200 and 206 report the exception message, and any other status
            // reports "null body".
            if (response.code() != 200 && response.code() != 206) {
                error = "null body";
            } else {
                error = message;
            }

            // The body could not be read, so the info has no JSON, but it still carries the
            // response headers and stats.
            ResponseInfo info = new ResponseInfo(null, CloudUploader.extractVideoHeaders(response),
                    realStatusCode, url.host(),
                    url.encodedPath(),
                    remoteAddress, url.port(), durationMillis, CloudUploader.getContentLength(response), error);
            StringBuilder logBuilder = (new StringBuilder()).append("ResponseInfo created in onRet, status code: ");
            LogUtil2.debug("OCloudSdk.Client",
                    logBuilder.append(info.statusCode).append(", Raw code: ").append(realStatusCode)
                            .append(", Info: ").toString() + info.toString());
            listener.onResult(info, null);
            // This return is required because body is unassigned on this path, so the code below
            // must not run.
            return;
        } catch (Throwable readError) {
            // Any other Throwable gets the same report, except that 200 and 206 give a null error.
            // The Throwable is then rethrown to OkHttp after the listener is notified.
            if (realStatusCode == 403 && authExpired) {
                realStatusCode = -9;
            }
            CloudUploader.getContentType(response).equals("application/json");
            if (response.code() == 200 || response.code() == 206) {
                error = null;
            }

            ResponseInfo info = new ResponseInfo(null, CloudUploader.extractVideoHeaders(response),
                    realStatusCode, url.host(),
                    url.encodedPath(),
                    remoteAddress, url.port(), durationMillis, CloudUploader.getContentLength(response), error);
            StringBuilder logBuilder = (new StringBuilder()).append("ResponseInfo created in onRet, status code: ");
            LogUtil2.debug("OCloudSdk.Client",
                    logBuilder.append(info.statusCode).append(", Raw code: ").append(realStatusCode)
                            .append(", Info: ").toString() + info.toString());
            listener.onResult(info, null);
            throw readError;
        }

        // getContentType drops parameters, so "application/json; charset=utf-8" also takes this
        // branch.
        if (CloudUploader.getContentType(response).equals("application/json") && body != null) {
            JSONObject object = null;
            try {
                object = StringUtil.parseJson(body);
                if (response.code() != 200 && response.code() != 206) {
                    // For example, a 400 with {"error":"quota"} gives "quota". A 400 with
                    // {"msg":"x"} falls back to the whole body decoded as UTF-8.
                    error = object.optString("error", new String(body, "utf-8"));
                } else {
                    error = null;
                }
            } catch (Exception parseException) {
                // If parsing fails, a status below 300 reports the parser's message. For example,
                // a 500 with an HTML body reports a null error and leaves the JSON object null.
                if (response.code() < 300) {
                    error = parseException.getMessage();
                } else {
                    error = null;
                }
            }

            ResponseInfo info = new ResponseInfo(object,
                    CloudUploader.extractVideoHeaders(response),
                    realStatusCode, url.host(),
                    url.encodedPath(),
                    remoteAddress,
                    url.port(),
                    durationMillis,
                    CloudUploader.getContentLength(response),
                    error);
            StringBuilder logBuilder = (new StringBuilder()).append("ResponseInfo created in onRet, status code: ");
            LogUtil2.debug("OCloudSdk.Client", logBuilder.append(info.statusCode).append(", Raw code: ").append(realStatusCode)
                    .append(", Info: ").toString() + info.toString());
            // The listener gets both the parsed object and the raw bytes.
            listener.onResult(info, body);
        } else {
            // For non-JSON bodies, a failed status reports the body text and a success reports
            // null. The JSON object is always null here.
            if (response.code() != 200 && response.code() != 206) {
                if (body != null) {
                    error = new String(body, StandardCharsets.UTF_8);
                }
            } else {
                error = null;
            }

            JSONObject obj = null;
            ResponseInfo info = new ResponseInfo(obj,
                    CloudUploader.extractVideoHeaders(response),
                    realStatusCode, url.host(),
                    url.encodedPath(),
                    remoteAddress,
                    url.port(),
                    durationMillis,
                    CloudUploader.getContentLength(response),
                    error);
            StringBuilder logBuilder = (new StringBuilder()).append("ResponseInfo created in onRet, status code: ");
            LogUtil2.debug("OCloudSdk.Client", logBuilder.append(info.statusCode).append(", Raw code: ").append(realStatusCode)
                    .append(", Info: ").toString() + info.toString());
            listener.onResult(info, body);
        }
    }

}
