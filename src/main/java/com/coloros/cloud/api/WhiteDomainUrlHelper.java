/*
 * Keeps the set of domains that push links may point to and checks URLs against it. One lazily
 * created instance holds the set in memory. requestWhiteDomains fetches the set from a config
 * endpoint chosen by build type and region, replaces the in-memory copy and saves it with the
 * fetch time to preferences. getWhiteDomains serves the in-memory set and falls back to the saved
 * copy while that set is empty. isWhiteDomain matches a URL's host exactly against the host part
 * of each entry.
 */
package com.coloros.cloud.api;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.dns.GetDnsProtocol;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * WhiteDomainUrlHelper
 */
public class WhiteDomainUrlHelper {
    /**
     * Each successful fetch replaces the whole set, so it holds only the domains from the latest
     * fetch.
     */
    private Set<String> whiteDomains = new HashSet<>();
    /**
     * volatile so a thread that reads a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile WhiteDomainUrlHelper sInstance;

    private WhiteDomainUrlHelper() {
        //单例模式构造函数为private
    }

    /**
     * getInstance
     *
     * @return instance
     */
    public static WhiteDomainUrlHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (WhiteDomainUrlHelper.class) {
                if (sInstance == null) {
                    sInstance = new WhiteDomainUrlHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * getWhiteDomains
     *
     * @return whiteDomains
     */
    public Set<String> getWhiteDomains() {
        // Returns the field itself, not a copy, whenever it holds any domain.
        if (!CloudUtils.isEmpty(whiteDomains)) {
            return whiteDomains;
        } else {
            // Falls back to the list last saved to preferences by requestWhiteDomains.
            return PrefUtils.getWhiteDomainList(AppComponentImpl.getInstance().getContext());
        }

    }

    /**
     * 调服务端接口获取白名单数据
     * @return 返回白名单数据
     */
    public Set<String> requestWhiteDomains() {
        // Built with the same unencrypted header helper the album APIs use.
        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        WhiteListResponse result = null;
        String url;
        // Release builds choose between two hosts by region mark, with "IN" getting its own. Other
        // builds choose the test host when EnvConfig.isDebug() is true and the dev host otherwise.
        if (DefaultURLFactory.RELEASE_BUILD) {
            if ("IN".equals(CloudDeviceInfo.getRegionMark())) {
                url = "https://httpdns-in.cloud-service.example/config/v1/get_ocloud_config";
            } else {
                url = "https://httpdns.cloud-service.example/config/v1/get_ocloud_config";
            }
        } else {
            if (EnvConfig.isDebug()) {
                url = "http://httpdns.cloud-test.example/config/v1/get_ocloud_config";
            } else {
                url = "http://httpdns.cloud-dev.example:8002/config/v1/get_ocloud_config";
            }
        }
        // The chosen URL is passed through EnvConfig.getDnsUrl, and its result is the address
        // actually posted to.
        url = EnvConfig.getDnsUrl(url);
        Response response = null;
        try {
            String ss = RuntimeEnvironment.getRegionMark();
            boolean isOppExp = RuntimeEnvironment.isOppoExp;
            // The request body carries the runtime region mark and the isOppoExp flag.
            GetDnsProtocol.GetDnsRequest dnsRequest = new GetDnsProtocol.GetDnsRequest(ss, isOppExp);
            response = HttpClientHelper.getInstance().post(headerParams, url, dnsRequest.toString());
            // On HTTP failure the current set is returned unchanged and preferences are not
            // touched; finally still closes the response.
            if (response == null || !response.isSuccessful()) {
                return whiteDomains;
            }
            // Parsed with WhiteListTypeToken so that fromJson builds a WhiteListResponse.
            result = (WhiteListResponse) CommonResponse.fromJson(response.body(), new WhiteListTypeToken(this).getType());
            // Only a non-empty pushLinkWhiteList replaces the set; a null or empty list keeps the
            // previous domains. The list is copied into a new HashSet, so duplicates collapse, and
            // the set is then saved with the current time in milliseconds.
            if (result != null && result.getData() != null && !CloudUtils.isEmpty(result.getData().pushLinkWhiteList)) {
                this.whiteDomains = new HashSet<>(result.getData().pushLinkWhiteList);
                PrefUtils.setWhiteDomainList(AppComponentImpl.getInstance().getContext(), whiteDomains);
                PrefUtils.setWhiteDomainTime(AppComponentImpl.getInstance().getContext(), System.currentTimeMillis());
            }
        } catch (CloudException | NoSuchMethodError e) {
            // NoSuchMethodError is caught together with CloudException; either one is logged and
            // the method returns the set it already held.
            LogUtil2.error("WhiteDomainUrlHelper", "requestWhiteDomains() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        // After success this is the new set; otherwise it is the earlier set, which may be empty.
        return whiteDomains;
    }

    /**
     * isWhiteDomain
     *
     * @param url  url
     * @param sets 白名单数据
     * @return boolean
     */
    public boolean isWhiteDomain(String url, Set<String> sets) {
        // An empty URL, an empty set or an unparsable URL each give false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (CloudUtils.isEmpty(sets)) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            LogUtil2.error("WhiteDomainUrlHelper", e.getMessage());
            return false;
        }
        // getHost returns null for a URI without an authority, and a null host equals no entry.
        String host = uri.getHost();
        for (Object domain : sets) {
            String urlStr = domain.toString();
            if (urlStr.contains("//")) {
                int index = urlStr.indexOf("//") + 2;
                if (TextUtils.equals(host, urlStr.substring(index))) {
                    return true;
                }
            }
        }
        return false;

    }
}
