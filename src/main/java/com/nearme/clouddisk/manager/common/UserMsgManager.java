/*
 * Keeps cached routing data and a request signature, both fetched over the network and refreshed
 * lazily, in a single instance created by double-checked locking. getRouterMsg fetches again when
 * the route is missing, marked illegal, or its bucket differs from the locally stored bucket.
 * getSignature refreshes when the signature is empty, older than 15 minutes, or forced, while
 * updateSignature allows at most one fetch per 2 minutes. init fetches both on a disk IO thread
 * when an account is logged in.
 */
package com.nearme.clouddisk.manager.common;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.account.AccountUtils;
import com.nearme.clouddisk.data.bean.RouterMsgBean;
import com.nearme.clouddisk.data.bean.response.GetAllRouteResp;
import com.nearme.clouddisk.manager.executor.CloudDiskExecutorHelper;
import com.nearme.clouddisk.manager.request.CloudDiskNetDataHelper;

public class UserMsgManager {
    /**
     * 1000 * 60 * 15 = 900000 ms.
     */
    private static final long MAX_NEED_UPDATE_SIGN_INTERVAL_TIME = 1000L * 60 * 15; // 超过该间隔需要刷新签名
    /**
     * 1000 * 60 * 2 = 120000 ms; a forced refresh inside this window still returns the cached
     * signature.
     */
    private static final long MIN_UPDATE_SIGN_INTERVAL_TIME = 1000L * 60 * 2; // 两次刷新签名最小间隔

    @SuppressLint("StaticFieldLeak")
    private static volatile UserMsgManager sInstance;
    private RouterMsgBean mRouterMsg;
    private String mSignature;
    private long mLastUpdateSignTime;
    private final Object ROUTER_LOCK = new Object();
    private final Object SIGNATURE_LOCK = new Object();
    private Context mContext;

    private UserMsgManager() {
        mContext = CloudDiskManager.getInstance().getContext();
    }

    /**
     * False when the local bucket or route is null or the route is illegal; reading mRouterMsg
     * once into a local keeps the checks on one value.
     */
    private boolean bucketIsEquals(){
        String localBucket = CloudSettings.getBucket(AppContext.getContext().getApplicationContext());
        RouterMsgBean routerMsg = mRouterMsg;
        return  !(localBucket == null || routerMsg == null || routerMsg.isIllegalBean()) && (TextUtils.equals(localBucket, routerMsg.getBucket()));
    }

    public static UserMsgManager getInstance() {
        if (sInstance == null) {
            synchronized (UserMsgManager.class) {
                if (sInstance == null) {
                    sInstance = new UserMsgManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null response leaves the previous route in place.
     */
    private void pullRouterMsg() {
        GetAllRouteResp.DataBean dataBean = CloudDiskNetDataHelper.getAllRoute();
        if (dataBean != null) {
            setRouterMsg(new RouterMsgBean(dataBean));
        }
    }

    private boolean routerIsNull() {
        RouterMsgBean routerMsg = mRouterMsg;
        return routerMsg == null || routerMsg.isIllegalBean();
    }

    private void updateSignature() {
        long time = System.currentTimeMillis();
        // Math.abs also lets a refresh through after the clock moves back; with
        // mLastUpdateSignTime at 0 the first call always passes.
        if (Math.abs(time - mLastUpdateSignTime) > MIN_UPDATE_SIGN_INTERVAL_TIME) {
            String signature = CloudDiskNetDataHelper.getSignature();
            if (!TextUtils.isEmpty(signature)) {
                // The time is recorded only for a non-empty signature, so a failed fetch can retry
                // on the next call.
                mLastUpdateSignTime = time;
                mSignature = signature;
            }
        }
    }

    /**
     * mLastUpdateSignTime is reset too, so the next getSignature fetches at once.
     */
    public void clearUserMsg() {
        mSignature = null;
        mLastUpdateSignTime = 0;
        setRouterMsg(null);
    }

    public RouterMsgBean getLocalRouterMsg() {
        return mRouterMsg;
    }

    public String getLocalSignature() {
        return mSignature;
    }

    /**
     * Double-checked under ROUTER_LOCK so concurrent callers trigger a single fetch.
     */
    public RouterMsgBean getRouterMsg() {
        if (routerIsNull() || !bucketIsEquals()) {
            synchronized (ROUTER_LOCK) {
                if (routerIsNull() || !bucketIsEquals()) {
                    pullRouterMsg();
                }
            }
        }
        return mRouterMsg;
    }

    public String getSignature(boolean force) {
        long intervalTime = System.currentTimeMillis() - mLastUpdateSignTime;
        // Computed once before taking the lock, so the inner check reuses this value.
        boolean intervalTimeLegal = Math.abs(intervalTime) > MAX_NEED_UPDATE_SIGN_INTERVAL_TIME;
        if (TextUtils.isEmpty(mSignature) || intervalTimeLegal || force) {
            synchronized (SIGNATURE_LOCK) {
                if (TextUtils.isEmpty(mSignature) || intervalTimeLegal || force) {
                    updateSignature();
                }
            }
        }
        return mSignature;
    }

    public void init() {
        boolean isLogin = AccountUtils.isLogin(CloudDiskManager.getInstance().getContext());
        if (isLogin) {
            CloudDiskExecutorHelper.getInstance().executeOnDiskIO(new Runnable() {
                @Override
                public void run() {
                    getSignature(false);
                    getRouterMsg();
                }
            });
        }
    }

    /**
     * A null argument, as from clearUserMsg, makes the next getRouterMsg fetch again.
     */
    public void setRouterMsg(RouterMsgBean routerMsg) {
        mRouterMsg = routerMsg;
    }
}
