/*
 * Holds the outcome of one upload request, or of a local failure, as immutable fields and
 * classifies it for retry and throttling decisions. Positive status codes come from the server and
 * negative ones from the client. The static factories build local failures with empty host, path
 * and ip, port -1, and zero duration and sent. The predicates read statusCode, serverCode, headers
 * and the body's "data" object, while getRetryDelay and getServerTime turn throttling data into
 * numbers. requestId is copied from the UserAgent singleton, so every instance in a process
 * carries the same id.
 */
package app.upload.response;

import com.coloros.cloud.util.LogUtil2;

import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.upload.crypto.ParamMap;

/**
 * Upload Response
 */
public final class ResponseInfo {

    /**
     * 请求的错误码， 大于0 : 是服务器端返回的错误码，小于0 是客户端自定义的错误
     */
    public final int statusCode;

    /**
     * HTTP请求错误信息
     */
    public final String error;

    /**
     * HTTP响应包的内容
     */
    public final JSONObject body;

    /**
     * 请求的Id
     */
    public final String requestId;

    /**
     * 本次请求使用的域名
     */
    public final String host;

    /**
     * 本次请求使用的SocketAddress
     */
    public final String ip;
    /**
     * Set to -1 in every instance built by the static factories.
     */
    public final int port;

    /**
     * 请求所用的时间
     */
    public final double duration;

    public final long sent;

    /**
     * HTTP响应头
     */
    public final ParamMap headers;
    public final String path;

    /**
     * okhttp 内部定义的response
     */
    public final Response response;

    /**
     * Only the full constructor sets this; the shorter one fixes it at 200. isServerBusy checks it
     * against 511 as well as statusCode.
     */
    public final int serverCode;

    // 未被使用的状态码列表
    static {
        int[] codes = {200, 222, 403, 500, 502, 503, 507, 598};
    }


    public ResponseInfo(JSONObject object, ParamMap header, int statusCode, int serverCode, String host, String path,
                            String ip, int port, double duration, long sent, String err, Response response) {
        this.body = object;
        this.headers = header;
        this.statusCode = statusCode;
        this.host = host;
        this.path = path;
        this.duration = duration;
        this.error = err;
        this.ip = ip;
        this.port = port;
        this.requestId = UserAgent.getInstance().requestId;
        this.sent = sent;
        this.response = response;
        this.serverCode = serverCode;
    }


    /**
     * Used by every static factory; it leaves response null and serverCode 200.
     */
    public ResponseInfo(JSONObject object, ParamMap header, int statusCode, String host, String path, String ip,
                        int port, double duration, long sent, String err) {
        this.body = object;
        this.headers = header;
        this.statusCode = statusCode;
        this.host = host;
        this.path = path;
        this.duration = duration;
        this.error = err;
        this.ip = ip;
        this.port = port;
        this.requestId = UserAgent.getInstance().requestId;
        this.sent = sent;
        this.response = null;
        this.serverCode = 200;
    }




    public static ResponseInfo invalidParam(String message) {
        return new ResponseInfo(null, new ParamMap(), StatusCode.InvalidParameter, "", "", "", -1,
                0, 0, message);
    }

    public static ResponseInfo cancelled(String message) {
        return new ResponseInfo(null, new ParamMap(), StatusCode.UserCanceled,"", "", "", -1,
                0, 0, message);
    }

    public static ResponseInfo unauthorized(String message) {
        return new ResponseInfo(null, new ParamMap(), -14, "", "", "", -1,
                0, 0, message);
    }

    public static ResponseInfo forbidden(String message) {
        return new ResponseInfo(null, new ParamMap(), -13, "", "", "", -1,
                0, 0, message);
    }

    public static ResponseInfo localPermissionDenied() {
        // Code -11 is in no retry list, so canRetry is false for it.
        return new ResponseInfo(null, new ParamMap(), StatusCode.WriteFileFailed, "", "", "",
                -1, 0, 0, "local permissions denied");
    }

    public static ResponseInfo networkError() {
        return new ResponseInfo(null, new ParamMap(), StatusCode.NetworkError, "", "", "",
                -1, 0, 0, "network error");
    }

    public static ResponseInfo emptyResponse() {
        // Status 200 with null body, headers and error. isOk is true here, since isIoLimited
        // short-circuits before it touches the null headers.
        return new ResponseInfo(null, null, 200, "", "", "", -1, 0, 0, null);
    }

    public static ResponseInfo emptyFile() {
        // InvalidFile (-6) is in no retry list, so canRetry returns false.
        return new ResponseInfo(null, new ParamMap(), StatusCode.InvalidFile, "", "", "", -1, 0, 0,
                "file or data size is zero");
    }

    /**
     * fromMessage, fromErrorCode, generalError and fromException all use -3, so they differ only
     * in the error text.
     */
    public static ResponseInfo fromMessage(String message) {
        return new ResponseInfo(null, new ParamMap(), -3, "", "", "", -1, 0, 0, message);
    }

    /**
     * A local failure named by an error key, such as "invalidContext".
     */
    public static ResponseInfo fromErrorCode(String errorCode) {
        return new ResponseInfo(null, new ParamMap(), -3, "", "", "", -1, 0, 0, errorCode);
    }

    public static ResponseInfo generalError() {
        return new ResponseInfo(null, new ParamMap(), -3, "", "", "", -1, 0, 0, "general error");
    }

    /**
     * No bucket is stored, so no transfer can be addressed.
     */
    public static ResponseInfo noBucket() {
        // Shares InvalidParameter with invalidParam, so only the message tells the two apart.
        return new ResponseInfo(null, new ParamMap(), StatusCode.InvalidParameter, "", "", "", -1, 0, 0,
                "no bucket");
    }

    /**
     * The file is missing or unreadable.
     */
    public static ResponseInfo fileInvalid() {
        return new ResponseInfo(null, new ParamMap(), StatusCode.InvalidFile, "", "", "", -1, 0, 0,
                "file invalid");
    }

    /**
     * The bytes received differ from the size the server announced.
     */
    public static ResponseInfo sizeError() {
        // Uses ReadFileFailed, which isRetryable lists, so a size mismatch can be retried.
        return new ResponseInfo(null, new ParamMap(), StatusCode.ReadFileFailed, "", "", "", -1, 0, 0,
                "size mismatch");
    }

    public boolean isSuccess() {
        // Gives the same answer as isOk.
        return isOk();
    }

    /**
     * A failed request whose response carries a new "publicKey" header: the key is to be stored
     * before the retry.
     */
    public boolean needsPublicKeyUpdate() {
        // Any 200 response, and any response with null headers, gives false.
        return statusCode != 200 && headers != null && headers.get("publicKey") != null;
    }

    /**
     * The host could not be resolved or reached (-1003, -1004): a new host is to be fetched.
     */
    public boolean isHostInvalid() {
        return statusCode == -1003 || statusCode == -1004;
    }

    public boolean isOk() {
        // A 200 that the server marked as throttled still counts as not ok: status 200 with body
        // {"data":{"ioLimit":true}} fails here.
        return statusCode == 200 && !isIoLimited();
    }

    /**
     * 是否是本地产生的错误
     */
    public boolean isLocalError() {
        // Only NoError (-2) counts as local. Other negative codes, such as NetworkError, do not,
        // and so can still be retried.
        if (statusCode == StatusCode.NoError) {
            return true;
        }
        return false;
    }

    /**
     * 本次请求被服务端限流了
     */
    public boolean isIoLimited() {
        // Throttling comes in two forms: code -8 with an ocloud-io-limit-serverTime header, or a
        // 200 whose body data has ioLimit true. The header lookup runs only for -8.
        return (statusCode == StatusCode.ThroughputLimitFailed && headers.get("ocloud-io-limit-serverTime") != null)
                || (statusCode == 200 && body != null && body.optJSONObject("data") != null&& body.optJSONObject("data").optBoolean("ioLimit"));

    }

    /**
     * 是否可以重试
     */
    public boolean canRetry() {

        // Local errors are never retried. Otherwise a retry is allowed for the codes isRetryable
        // lists, any code 500 or above, 222, 403, or a 200 that still carries an error text. So
        // 503 gives true, 404 gives false and -2 gives false.
        return !isLocalError() && (isRetryable() || statusCode >= 500 || statusCode == 222 ||
                statusCode == 403 || (statusCode == 200 && error != null));
    }


    /**
     * 服务端系统忙碌，或者是限速的问题
     */
    public boolean isServerBusy() {
        // Busy means 502, 503 or 511 in statusCode, 511 in serverCode, or 507 with header
        // ocloud-io-limit-level equal to "2"; a 507 at another level is not busy.
        return statusCode == StatusCode.BadGateway || statusCode == StatusCode.NetworkAuthenticationRequired
                || serverCode == StatusCode.NetworkAuthenticationRequired
                || statusCode == StatusCode.ServiceUnavailable
                || (statusCode == StatusCode.ServerDiskError && headers.get("ocloud-io-limit-level") != null && headers.get("ocloud-io-limit-level").equals("2"));
    }

    /**
     * 当前请求被限流了
     */
    public boolean isRateLimited() {
        return statusCode == StatusCode.TooManyRequest;
    }

    public String toString() {
        String result = "";

            // Builds one line for logs with request id, status, address, timing, body and error.
            // Locale.ENGLISH keeps the decimal point in duration independent of the device locale.
            result = String.format(Locale.ENGLISH, "{ver:%s,ResponseInfo:%s,status:%d,host:%s, path:%s,"
                + " ip:%s, port:%d, duration:%f s, sent:%d, body:%s, error:%s}", "2.0.2",
                requestId, statusCode, host, path, ip, port, duration, sent, body, error);

        return result;
    }

    public static ResponseInfo fromException(Exception e) {
        return new ResponseInfo(null, new ParamMap(), -3, "", "", "",
                -1, 0, 0, e.toString());
    }

    public long getRetryDelay() {
        // The delay is computed only when no ocloud-io-limit-serverTime header is present:
        // data.retryTime minus data.serverTime, e.g. 5000 - 3000 = 2000. A negative difference, a
        // missing field (JSONException, logged) or a null body gives 0. A non-numeric value makes
        // parseLong throw NumberFormatException.
        if (headers.get("ocloud-io-limit-serverTime") == null && body != null) {
            try {
                long value = Long.parseLong(body.getJSONObject("data").get("retryTime").toString())
                        - Long.parseLong(body.getJSONObject("data").get("serverTime").toString());
                if (value >= 0) {

                    return value;
                }
            } catch (JSONException e) {
                LogUtil2.error("ResponseInfo", e.getMessage());
            }
        }
        return 0;
    }

    public boolean isCancelled() {
        return statusCode == StatusCode.UserCanceled;
    }

    public boolean isTimeout() {
        return statusCode == StatusCode.RequestTimeOutFailed;
    }

    public long getServerTime() {
        // The header wins over body data.serverTime; with neither present, 0 is returned.
        if (headers.get("ocloud-io-limit-serverTime") != null) {
            return Long.parseLong(headers.get("ocloud-io-limit-serverTime").toString());
        } else if (body != null && body.optJSONObject("data") != null && body.optJSONObject("data").opt("serverTime") != null) {
            return Long.parseLong(body.optJSONObject("data").opt("serverTime").toString());
        }
        return 0;
    }

    /**
     * Named codes used by the factories and predicates. Negative values are client-side and
     * positive ones are server-side.
     */
    public static interface StatusCode {

        /**
         * 用户取消当前请求
         */
        int UserCanceled = -16;

        /**
         * 请求超时
         */
        int RequestTimeOutFailed = -7;

        /**
         * 网络错误
         */
        int NetworkError = -1;

        /**
         * 无效的请求参数
         */
        int InvalidParameter = -4;

        /**
         * 文件或数据大小为零
         */
        int InvalidFile = -6;

        /**
         * 本地错误
         */
        int NoError = -2;

        /**
         * 服务器没有响应
         */
        int NoResponse = -10;

        /**
         * 服务不可用
         */
        int ServiceUnavailable = 503;

        /**
         * 网关处理错误
         */
        int BadGateway = 502;

        /**
         * 文件写入失败，本地权限问题等
         */
        int WriteFileFailed = -11;

        /**
         * 网络授权过期
         */
        int NetworkAuthenticationRequired = 511;

        /**
         * 服务端磁盘错误
         */
        int ServerDiskError = 507;

        /**
         * 服务端限流
         */
        int ThroughputLimitFailed = -8;

        /**
         * 用户请求过于频繁
         */
        int TooManyRequest = 222;

        /**
         * 本地读取文件失败
         */
        int ReadFileFailed = -15;
    }


    /**
     * 通过StatusCode的状态，判断是否允许重试
     *
     * @return true代表返回可重试
     */
    public boolean isRetryable() {
        // Checks only client-side codes: NetworkError, NoResponse, ReadFileFailed and the literals
        // -1001, -1003, -1004, -1005 and -9. Server codes are handled in canRetry.
        return (statusCode == StatusCode.NetworkError ||
                statusCode == -1003 ||
                statusCode == -1004 ||
                statusCode == -1005 ||
                statusCode == -9 ||
                statusCode == -1001 ||
                statusCode == StatusCode.NoResponse ||
                statusCode == StatusCode.ReadFileFailed
        );
    }

}
