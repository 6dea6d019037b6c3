package com.heytap.statistics.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.util.AppUtil;

/**
 * Builds the statistics server URLs. The host is a setting: the "hostName" value of the
 * statistics preferences, which the global config (type 14) also updates. With no host set no
 * URL is built ("" is returned) and nothing is sent. Paths: {host}/v1/config/{type},
 * {host}/v1/oid/{type}, {host}/v1/upload/{sendType}.
 */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    private static String baseUrl(Context context, String host) {
        String h = TextUtils.isEmpty(host) ? StrategyManager.getInstance(context).getHostName() : host;
        if (TextUtils.isEmpty(h)) {
            return "";
        }
        if (!h.startsWith("http://") && !h.startsWith("https://")) {
            h = "https://" + h;
        }
        return h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * The URL always has a query, so callers may append "&name=value".
     *
     * @param host  the host to use, or null for the configured one
     * @param query extra query text ("a=b&c=d"), or null
     */
    public static String buildConfigUrl(Context context, String host, int requestType, String query) {
        String base = baseUrl(context, host);
        if (base.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(base).append("/v1/config/").append(requestType)
                .append("?appId=").append(AppUtil.getAppId(context));
        if (!TextUtils.isEmpty(query)) {
            sb.append('&').append(query);
        }
        return sb.toString();
    }

    public static String buildOidUrl(Context context, int requestType, int priority) {
        String base = baseUrl(context, null);
        if (base.isEmpty()) {
            return "";
        }
        return base + "/v1/oid/" + requestType + "?appId=" + AppUtil.getAppId(context) + "&reason=" + priority;
    }

    /**
     * @param dataType the common-info type, or null
     */
    public static String buildRequest(Context context, String appId, int sendType, String dataType) {
        String base = baseUrl(context, null);
        if (base.isEmpty()) {
            return "";
        }
        Uri.Builder b = Uri.parse(base + "/v1/upload/" + sendType).buildUpon()
                .appendQueryParameter("appId", appId);
        if (!TextUtils.isEmpty(dataType)) {
            b.appendQueryParameter("dataType", dataType);
        }
        return b.build().toString();
    }
}
