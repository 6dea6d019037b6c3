package com.coloros.cloud.syncfile;

import com.oppo.ocloud.clouddisk.AuthUtil;

/**
 * Authorization state of the file transfers: the signed authorization that AuthUtil holds for
 * every SyncHttpClient, and, per account, the upload zones.
 */
public final class SyncAuthManager {
    private static final SyncAuthManager INSTANCE = new SyncAuthManager();

    private SyncAuthManager() {
    }

    public static SyncAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the held authorization, so the next request signs anew.
     */
    public void reset() {
        AuthUtil.getInstance().clearAuthorization();
    }

    /**
     * Signs now when no authorization is held.
     */
    public void checkAuth() {
        AuthUtil.getInstance().getAuthorization(null);
    }

    /**
     * Sign-out: the authorization and the account's upload zones go.
     */
    public void clear() {
        AuthUtil.getInstance().clearAuthorization();
        UploadSessionUtils.clear();
    }
}
