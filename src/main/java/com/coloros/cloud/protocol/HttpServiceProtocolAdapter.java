/*
 * Executes one protocol call described by a Bundle: ProtocolDataGenerator turns the bundle into
 * URL, headers and body, and the request goes out through the HttpClientHelper singleton. Modules
 * that RuntimeEnvironment reports as syncable for the bundle's dataType are sent and read as plain
 * UTF-8 JSON; all others are sent encrypted with a session-key prefix and decrypted on return. An
 * HTTP 200 is parsed into a CloudResponse, code 222 stores a new session key and then fails, and
 * any other code throws CloudException with that code.
 */
package com.coloros.cloud.protocol;

import android.content.Context;
import android.os.Bundle;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.LogUtil2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Response;

public class HttpServiceProtocolAdapter implements ProtocolAdapter {
    private static final String TAG = "HttpServiceProtocolAdapter";
    /**
     * Fixed at construction and handed to ProtocolDataGenerator on every call.
     */
    private final URLFactory mUrlFactory;
    /**
     * Used to wrap the session key and to store the replacement sent with code 222.
     */
    private Context mContext;

    public HttpServiceProtocolAdapter(Context context, URLFactory urlFactory) {
        mUrlFactory = urlFactory;
        mContext = context;
    }

    /**
     * Returns null without a request when args is null or no network is connected. A null Response
     * from HttpClientHelper, for example an empty URL or the license not yet shown, becomes
     * CloudException 600.
     */
    @Override
    public CloudResponse execute(Bundle args) throws CloudException {
        CloudResponse cloudResponse = null;
        Response httpResponse = null;

        if (args == null) {
            return null;
        }

        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
            LogUtil2.error(TAG, "network is not connect");
            return null;
        }

        final ProtocolDataGenerator dataGenerator = ProtocolDataGenerator.fromBundle(mUrlFactory, args);

        final String httpUrl = dataGenerator.getUrl();
        Map<String, String> headers = dataGenerator.getHeaders();
        final String postBody = dataGenerator.getBody();
        // Wrapped before the path is chosen; only the encrypted path sends these bytes.
        byte[] key = AesCipherUtils.wrapKey(mContext);


        String dataType = args.getString("dataType");
        boolean noNeedCrypt = dataType != null &&RuntimeEnvironment.isSyncableModule(dataType);

        if (LogUtil2.forceLog) {
            // Only header names are logged, the values carry the token.
            LogUtil2.infoChunked(TAG, "execute noNeedCrypt = "+noNeedCrypt+", dataType = "
                    + dataType + ", headers = "+ headers.keySet() +", body ="+ postBody);
        }
        if (noNeedCrypt) {
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, httpUrl, postBody);
        } else {
            httpResponse = HttpClientHelper.getInstance().encryptPost(headers, httpUrl, postBody, key);
        }

        if (httpResponse == null) {
            throw new CloudException(600,
                "httpResponse is null");
        }
        // Every branch closes the response before leaving, whether it returns or throws.
        switch (httpResponse.code()) {
            case HttpURLConnection.HTTP_OK:
                try {
                    String jsonString = null;
                    if (noNeedCrypt) {
                        try {
                            // Read or decoding errors become CloudException 600, as on the
                            // encrypted path.
                            jsonString = httpResponse.body() == null ? null : new String(httpResponse.body().bytes(),
                                    "UTF-8");
                        } catch (Exception e) {
                            LogUtil2.error(TAG, "decryptBody new String, e=" +e);
                            throw new CloudException(600, e);
                        }
                        if (httpResponse.body() == null) {
                            LogUtil2.debug(TAG, "responseBody = null");
                        }
                        if (jsonString != null) {
                            cloudResponse = ProtocolResponse.parseGallery(jsonString);
                        }
                    } else {
                        // The whole body is decrypted first, then parsed with parse rather than
                        // parseGallery.
                        jsonString = AesCipherUtils.decryptBody(httpResponse.body().bytes());
                        cloudResponse = ProtocolResponse.parse(jsonString);
                    }
                    if (cloudResponse != null && cloudResponse.getResponseContent() != null
                            && LogUtil2.forceLog) {
                        LogUtil2.debug(TAG, "server result:"
                                + cloudResponse.getResponseContent().toString());
                    }
                } catch (IOException e) {
                    throw new CloudException(600, e);
                } finally {
                    com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
                }
                break;
            case 222:
                // The server rejected the session key; store the one it sent back.
                try {
                    AesCipherUtils.decryptAndStore(mContext, httpResponse.body().bytes());
                } catch (IOException e) {
                    throw new CloudException(600, e);
                } finally {
                    com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
                }
                // Even after the new key is stored, the call fails with CloudException(222), so
                // sending again is left to the caller.
                throw new CloudException(httpResponse.code());


            default:
                com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
                throw new CloudException(httpResponse.code());
        }
        return cloudResponse;
    }

}
