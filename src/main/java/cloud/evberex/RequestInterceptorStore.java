package cloud.evberex;

import com.oppo.ocloud.clouddisk.AuthUtil;

/**
 * The Authorization header value of the upload client: the signature AuthUtil fetches for the
 * signed-in account and caches; refreshAuthorization fetches a new one after a 403.
 */
public class RequestInterceptorStore {

    public String getAuthorization() {
        return AuthUtil.getInstance().getAuthorization(null);
    }

    public void refreshAuthorization() {
        AuthUtil.getInstance().requestAuthorization(null);
    }
}
