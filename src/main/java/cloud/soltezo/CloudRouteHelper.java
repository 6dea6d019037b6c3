/*
 * Builds the route-request URL from the album host and exposes a static token and a cached route
 * list. AuthInterceptor skips the Authorization header for URLs that start with this route URL,
 * and checks the token before refreshing authorization on a 403.
 */
package cloud.soltezo;

import android.text.TextUtils;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;

import java.util.List;

public final class CloudRouteHelper {

    private static String token = "";

    /**
     * cache the route points.
     */
    private static volatile List<String> cachedRoutes;

    static {
        new Object();
    }

    public static String getRouteUrl() {
        String host = DefaultURLFactory.getInstance().getAlbumHost();
        LogUtil2.error("====", "host = " + host);
        // With no host, the empty prefix matches every URL in the startsWith check of
        // AuthInterceptor.
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String result = host + "/space/v1/getRoute?token=";
        return result;
    }

    public static String getToken() {
        return token;
    }

    public static List<String> getCachedRoutes() {
        synchronized (CloudRouteHelper.class) {
            return cachedRoutes;
        }
    }
}
