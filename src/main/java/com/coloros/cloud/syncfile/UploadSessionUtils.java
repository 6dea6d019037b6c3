package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;
import cloud.soltezo.CloudRouteHelper;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Store of the upload zones of the file transfers, per entity (the module name a transfer runs
 * under, e.g. "album"). The zone query is the route request: the route URL with the account token,
 * the entity in the "module" header. Its answer {code, data: {token, zoneUrl, uploadHosts}} gives
 * the upload token, the zone's base address (stat, get, thumbnails, delete) and its upload hosts.
 */
public final class UploadSessionUtils {
    private static final String TAG = "UploadSessionUtils";

    /** Upload token per entity. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** The data part of the last zone answer per entity. */
    private static final Map<String, JSONObject> ZONES = new ConcurrentHashMap<>();
    /** The last good zone answer per entity, handed back to requests that don't force a new one. */
    private static final Map<String, SyncResponse> ANSWERS = new ConcurrentHashMap<>();
    /** Every upload host the zone answers named; a resume record on another host is dropped. */
    private static final List<String> UPLOAD_HOSTS = new CopyOnWriteArrayList<>();

    private UploadSessionUtils() {
    }

    /**
     * Asks for the zone of the entity. Without force, a zone already held for it is answered
     * again. zoneId is the account token the route request carries; retry is the count of tries
     * before this one. The request is of no transfer type (0), so a paused type doesn't cancel it.
     */
    public static SyncResponse request(String zoneId, boolean force, int retry, String entity) {
        String key = keyOf(entity);
        SyncResponse held = ANSWERS.get(key);
        if (!force && held != null && TOKENS.containsKey(key)) {
            return held;
        }
        String routeUrl = CloudRouteHelper.getRouteUrl();
        if (TextUtils.isEmpty(routeUrl) || TextUtils.isEmpty(zoneId)) {
            return new SyncResponse(ResponseInfo.invalidParam("no route host or token"), null);
        }
        ParamMap headers = new ParamMap();
        headers.put("module", key);
        headers.put("OCLOUD-RETRY", String.valueOf(retry));
        SyncResponse response;
        try {
            response = SyncClientManager.getInstance().getClient(routeUrl)
                    .post(routeUrl + zoneId, headers, UserAgent.getInstance().userAgent, true, 0);
        } catch (Exception e) {
            return new SyncResponse(ResponseInfo.fromException(e), null);
        }
        ResponseInfo info = response.getResponseInfo();
        if (info.isOk() && info.body != null && info.body.optJSONObject("data") != null) {
            JSONObject data = info.body.optJSONObject("data");
            ZONES.put(key, data);
            ANSWERS.put(key, response);
            JSONArray hosts = data.optJSONArray("uploadHosts");
            for (int i = 0; hosts != null && i < hosts.length(); i++) {
                String host = hosts.optString(i);
                if (!TextUtils.isEmpty(host) && !UPLOAD_HOSTS.contains(host)) {
                    UPLOAD_HOSTS.add(host);
                }
            }
        } else {
            LogUtil2.error(TAG, "zone request failed: " + info);
        }
        return response;
    }

    /**
     * A new zone for the entity, asked while an upload retries; the key of the file is not sent.
     */
    public static SyncResponse requestUploadZone(String fileKey, boolean force, int retry, String entity) {
        return request(accountToken(), force, retry, entity);
    }

    /**
     * A new zone for the entity, asked while a download retries; the key of the file is not sent.
     */
    public static SyncResponse createRequest(String fileKey, boolean force, int retry, String entity) {
        return request(accountToken(), force, retry, entity);
    }

    /**
     * The upload token of a zone answer's body, "" when it has none.
     */
    public static String extractToken(JSONObject body) {
        if (body == null) {
            return "";
        }
        JSONObject data = body.optJSONObject("data");
        return data != null ? data.optString("token", "") : body.optString("token", "");
    }

    public static void saveToken(String uploadToken, String entity) {
        if (!TextUtils.isEmpty(uploadToken)) {
            TOKENS.put(keyOf(entity), uploadToken);
        }
    }

    /**
     * The zone's base address for the entity, null before its zone is known.
     */
    public static String getZoneUrl(String entity) {
        JSONObject zone = ZONES.get(keyOf(entity));
        if (zone == null) {
            return null;
        }
        String url = zone.optString("zoneUrl", "");
        return url.isEmpty() ? null : url;
    }

    /**
     * The base address downloads of the entity go to: its zone's.
     */
    public static String getBaseUrl(String entity) {
        return getZoneUrl(entity);
    }

    /**
     * The host uploads of the entity go to: the first upload host of its zone, else the zone itself.
     */
    public static String getHost(String entity) {
        JSONObject zone = ZONES.get(keyOf(entity));
        if (zone != null) {
            JSONArray hosts = zone.optJSONArray("uploadHosts");
            if (hosts != null && hosts.length() > 0 && !TextUtils.isEmpty(hosts.optString(0))) {
                return hosts.optString(0);
            }
        }
        return getZoneUrl(entity);
    }

    public static List<String> getUploadHosts() {
        return new ArrayList<>(UPLOAD_HOSTS);
    }

    /**
     * Forgets every zone and token (sign-out, clearing of the transfers).
     */
    public static void clear() {
        TOKENS.clear();
        ZONES.clear();
        ANSWERS.clear();
        UPLOAD_HOSTS.clear();
    }

    private static String accountToken() {
        return CloudSettings.getToken(CloudApplication.appContext.getApplicationContext());
    }

    private static String keyOf(String entity) {
        return entity == null ? "" : entity;
    }
}
