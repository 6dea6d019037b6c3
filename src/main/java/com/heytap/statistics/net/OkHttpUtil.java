/*
 * Sends HTTP requests through one shared OkHttp client whose pool keeps up to 5 idle connections
 * for 5 seconds each. doPost can gzip the body, can encrypt it with the current secret key and
 * prefix it with a length and key id, and then POSTs it; doGet adds caller headers and sends a
 * GET. Both finish in execute, which reads the whole reply as text and gunzips it first when
 * asked.
 */
package com.heytap.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import text.LogHelper;
import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.util.Encryptor;
import com.heytap.statistics.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class OkHttpUtil {
    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectionPool(new ConnectionPool(5, 5L, TimeUnit.SECONDS));
        client = builder.build();
    }

    static String doPost(Context context, String url, String params, boolean encrypt, boolean gzipBody, boolean gzipResponse) throws Exception {
        RequestBody body;
        byte[] bodyByte = null;
        Logger.debug("OkHttpUtil", "doPost() begin");
        Logger.debug("OkHttpUtil", "doPost() url=%s, encrypt=%s, content=%s", url, Boolean.valueOf(encrypt), params);
        Request.Builder builder = new Request.Builder();
        // Compression comes before encryption, so when both are on the encrypted payload is the
        // gzip stream.
        if (gzipBody) {
            // A null or empty string becomes a zero-length body without passing through gzip.
            if (params == null || params.length() == 0) {
                bodyByte = "".getBytes();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ByteArrayInputStream bais = new ByteArrayInputStream(params.getBytes());
                GZIPOutputStream gos = null;
                try {
                    gos = new GZIPOutputStream(baos);
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks; read returns -1 at the end of the input, which ends
                    // the loop.
                    while (true) {
                        int read = bais.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        gos.write(buffer, 0, read);
                        gos.flush();
                    }
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                } finally {
                    try {
                        bais.close();
                        // Closing the gzip stream writes its trailer into baos, so toByteArray has
                        // to run after this block.
                        gos.close();
                        baos.close();
                    } catch (IOException e) {
                    }
                }
                bodyByte = baos.toByteArray();
            }
            builder.addHeader("Content-Encoding", "gzip");
        } else {
            bodyByte = params.getBytes();
        }
        // Because this header is set by hand, OkHttp leaves the reply compressed, so execute
        // gunzips it using the same flag.
        if (gzipResponse) {
            builder.addHeader("Accept-Encoding", "gzip");
        }
        if (encrypt) {
            String secretKey = StrategyManager.getInstance(context).getSecretKey();
            // Without a key nothing is sent at all and null is returned.
            if (TextUtils.isEmpty(secretKey)) {
                Logger.debug("OkHttpUtil", "key is empty, return null");
                return null;
            }
            // Encrypted frame: length (payload + 8), key id, then the encrypted payload.
            byte[] tempBody = new Encryptor(secretKey).encrypt(bodyByte);
            // Example: a 100-byte encrypted payload gives a length field of 108, which counts the
            // two 4-byte headers, so the whole body is 108 bytes.
            byte[] lengthBytes = toLittleEndianBytes(tempBody.length + 8);
            byte[] keyIdBytes = toLittleEndianBytes(StrategyManager.getInstance(context).getSecretKeyId());
            bodyByte = new byte[lengthBytes.length + keyIdBytes.length + tempBody.length];
            System.arraycopy(lengthBytes, 0, bodyByte, 0, lengthBytes.length);
            System.arraycopy(keyIdBytes, 0, bodyByte, lengthBytes.length, keyIdBytes.length);
            System.arraycopy(tempBody, 0, bodyByte, lengthBytes.length + keyIdBytes.length, tempBody.length);
        }
        // With a null media type the body adds no content type of its own; the Content-Type header
        // set below is what gets sent.
        body = RequestBody.create(null, bodyByte);
        builder.addHeader("Content-Type", "text/json; charset=UTF-8");
        builder.url(url);
        builder.method("POST", body);
        Request request = builder.build();
        return execute(request, gzipResponse);
    }

    /**
     * Writes the lowest byte first: 108 becomes 6C 00 00 00, and 0x01020304 becomes 04 03 02 01.
     */
    private static byte[] toLittleEndianBytes(int data) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (data & 255);
        bytes[1] = (byte) ((data >> 8) & 255);
        bytes[2] = (byte) ((data >> 16) & 255);
        bytes[3] = (byte) (data >>> 24);
        return bytes;
    }

    /**
     * Returns "" when the URL does not parse or an exception escapes; execute can still return
     * null on an I/O error.
     */
    static String doGet(String url, Map<String, String> params, Map<String, String> headers) {
        Logger.debug("OkHttpUtil", "doGet() begin, url=%s", url);
        Logger.debug("OkHttpUtil", "doGet() params=%s", params);
        Logger.debug("OkHttpUtil", "doGet() header=%s", headers);
        try {
            HttpUrl parse = HttpUrl.parse(url);
            if (parse == null) {
                return "";
            }
            HttpUrl.Builder builder = parse.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request.Builder requestBuilder = new Request.Builder();
            if (headers != null) {
                // Headers.of throws on a null name or value, and the catch below turns that into
                // "".
                Headers headersObj = Headers.of(headers);
                requestBuilder.headers(headersObj);
            }
            // addHeader appends, so a Content-Type from the caller's headers is kept next to this
            // one.
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.url(url);
            requestBuilder.get();
            Request request = requestBuilder.build();
            return execute(request, false);
        } catch (Exception e) {
            LogHelper.logException("Exception: ", e, "OkHttpUtil");
            return "";
        }
    }

    /**
     * Runs the call synchronously on the calling thread and returns null when it throws an I/O
     * error.
     */
    private static String execute(Request request, boolean gzipResponse) {
        String result = null;
        try {
            Response response = client.newCall(request).execute();
            // The reply is read fully into memory whatever its HTTP status, so error pages come
            // back as text as well.
            result = gzipResponse ? CloudUtils3.gunzipToString(response.body().bytes()) : response.body().string();
            Logger.debug("OkHttpUtil", "recordExecute() end result: %s", result);
            return result;
        } catch (IOException e) {
            LogHelper.logException("doPostFile()--IOException: ", e, "OkHttpUtil");
            return result;
        }
    }
}
