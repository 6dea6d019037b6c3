/*
 * Keeps a per-module list of hosts fetched from a route service and hands one of them out as the
 * shared current host. refreshHosts and getHost call requestHosts. parseHosts then stores the
 * reply's bucket, manufacturer and verification in CloudSettings and its normalized addresses in
 * hostCache. Every public method is synchronized on the class, so the cache, currentHost and those
 * settings change under one lock.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;
import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.response.UserAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreProcessManager {
    /**
     * Maps a module to its normalized base URLs. getHost clears a stored list in place on a forced
     * retry, and parseHosts swaps in a new list.
     */
    private static Map<String, List<String>> hostCache = new HashMap<>();

    /**
     * One host shared by all modules; when it is empty, getHost picks a new one at random.
     */
    private volatile static String currentHost = null;

    /**
     * Refetches the hosts but keeps currentHost as it is.
     */
    public synchronized static void refreshHosts(String module) {
        SyncPayload payload = requestHosts(AccountUtils.getToken(CloudApplication.appContext), module);
        if (payload != null) {
            parseHosts(payload, module);
        }
    }

    public synchronized static void setCurrentHost(String host) {
        currentHost = host;
    }

    /**
     * The token goes both into the URL query and into the parameters. An empty album host returns
     * a payload holding only an error message, and no request is sent.
     */
    private static SyncPayload requestHosts(String token, String module) {
        CloudDiskSyncClient handler = new CloudDiskSyncClient(module);

        String albumHost = DefaultURLFactory.getInstance().getAlbumHost();
        String host = TextUtils.isEmpty(albumHost) ? "" : albumHost + "/space/v1/getRouteExpand?token=";

        if (TextUtils.isEmpty(host)) {
            ResponseInfo response = ResponseInfo.fromMessage("host is empty.");
            return new SyncPayload(response, null);
        }
        host += token;

        ParamMap params = new ParamMap();
        params.put("OCLOUD-TOKEN", token);
        params.put("OCLOUD-MODULE", module);

        return handler.post(host, params, UserAgent.getInstance().userAgent, null);
    }

    /**
     * Returns a host for module, or null if none can be fetched. A forced retry first drops the
     * selected host, the cached list, the stored route settings and the authorization. It also
     * cancels the album, record and cloud_disk modules.
     */
    public synchronized static String getHost(String module, boolean forceRetry, String previousHost) {
        List<String> hosts = hostCache.get(module);
        if (forceRetry) {
            currentHost = null;
            if (hosts != null) {
                hosts.clear();
            }
            CloudSettings.setBucket(CloudApplication.appContext, "");
            CloudSettings.setManufacturer(CloudApplication.appContext, -1);
            CloudSettings.setVerification(CloudApplication.appContext, "");
            AuthUtil.getInstance().clearAuthorization();

            CancelUtil.cancelModule("album");
            CancelUtil.cancelModule("record");
            CancelUtil.cancelModule("cloud_disk");
        }

        boolean refresh = false;
        // The first cached entry that differs from previousHost wins; if every entry equals it,
        // refresh forces a new fetch.
        if (forceRetry && !TextUtils.isEmpty(previousHost)) {
            if (hosts != null && !hosts.isEmpty()) {
                for (int i = 0; i < hosts.size(); i++) {
                    if (!previousHost.equals(hosts.get(i))) {
                        currentHost = hosts.get(i);
                        return currentHost;
                    }
                }
                refresh = true;
            }
        }
        // The network request runs under the class lock, so callers of every synchronized method
        // here wait for it.
        if (hosts == null || hosts.isEmpty() || refresh) {
            SyncPayload payload = requestHosts(AccountUtils.getToken(CloudApplication.appContext), module);
            if (payload != null) {
                parseHosts(payload, module);
                hosts = hostCache.get(module);
            }
        }
        if (hosts != null && !hosts.isEmpty()) {
            // After a fetch, a forced retry again skips previousHost; if only that host came back,
            // currentHost, nulled above, is returned as null.
            if (forceRetry && !TextUtils.isEmpty(previousHost)) {
                for (int i = 0; i < hosts.size(); i++) {
                    if (!previousHost.equals(hosts.get(i))) {
                        currentHost = hosts.get(i);
                        return currentHost;
                    }
                }
            } else if (TextUtils.isEmpty(currentHost)) {
                // size % (size + 1) equals size, so with 3 hosts nextInt(3) picks index 0, 1 or 2.
                Random rand = new Random();
                int size = hosts.size();
                currentHost = hosts.get(rand.nextInt(size % (size + 1)));
            }
            return currentHost;
        }
        return null;
    }

    /**
     * host must be non-null when the module has cached hosts, since equals is called on it.
     */
    public synchronized static boolean containsHost(String module, String host) {
        List<String> hosts = hostCache.get(module);
        if (hosts != null && !hosts.isEmpty()) {
            for (int i = 0; i < hosts.size(); i++) {
                if (host.equals(hosts.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike a forced getHost, this cancels no modules.
     */
    public synchronized static void clearHosts() {
        hostCache.clear();
        CloudSettings.setBucket(CloudApplication.appContext, "");
        CloudSettings.setManufacturer(CloudApplication.appContext, -1);
        CloudSettings.setVerification(CloudApplication.appContext, "");
        AuthUtil.getInstance().clearAuthorization();
        currentHost = null;
    }

    /**
     * It is private and called only from synchronized methods, so it always runs holding the class
     * lock.
     */
    private static void parseHosts(SyncPayload payload, String module) {
        ResponseInfo response = payload.getHeader();
        LogUtil2.debug("CloudDiskPreProcessManager", "explainHosts " + response.body);
        if (response.isSuccess()) {
            JSONObject root = response.body;
            if (root == null) {
                return;
            }

            int code = root.optInt("code");
            if (response.isSuccess() && code == 200) {
                // data is a JSON string that is parsed a second time; invalid JSON lands in the
                // JSONException handler with cache and settings unchanged.
                String data = root.optString("data");
                try {
                    JSONObject dataObj = new JSONObject(data);
                    String bucket = dataObj.optString("bucket");
                    int manufacturer = dataObj.optInt("manufacturer");

                    String verification = "";
                    try {
                        verification = dataObj.optString("verification");
                    }catch (Exception e){

                    }

                    // A reply with no bucket and manufacturer 0 changes nothing.
                    if ((StringUtil.isEmpty(bucket)) && manufacturer == 0) {
                        return;
                    }

                    // Settings are written before the addresses are checked, so a reply without
                    // addresses replaces them yet keeps the old host list.
                    CloudSettings.setBucket(AppContext.getInstance().getApplicationContext(), bucket);
                    CloudSettings.setManufacturer(AppContext.getInstance().getApplicationContext(), manufacturer);
                    CloudSettings.setVerification(CloudApplication.appContext, verification);

                    JSONArray array = dataObj.optJSONArray("address");
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    List<String> hosts = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        hosts.add(array.optString(i));
                    }
                    if (hosts.size() <= 0) {
                        return;
                    }
                    LogUtil2.debug("CloudDiskPreProcessManager", "hosts.size() = " + hosts.size());
                    List<String> newHosts = new ArrayList<String>();
                    // Each entry is trimmed, loses one trailing slash, and gets the https scheme
                    // unless it already begins with http.
                    for (int i = 0; i < hosts.size(); i++) {
                        String host = hosts.get(i);
                        host = host.trim();
                        if (host.endsWith("/")) {
                            host = host.substring(0, host.length() - 1);
                        }
                        if (!host.startsWith("http")) {
                            host = "https://" + host;
                        }
                        newHosts.add(host);
                    }
                    hostCache.remove(module);
                    hostCache.put(module, newHosts);
                } catch (JSONException e) {
                    LogUtil2.error("CloudDiskPreProcessManager", "parsers json failure, " + e.toString());
                }
            }
        }
    }
}
