/*
 * Fetches the cover_time config item and saves it through CoverPrefUtils.setDynamicCoverTime.
 * getBackupCoverTime builds the controller on demand with the same settings as CloudConfig,
 * disposes any earlier subscription, then subscribes on the main scheduler. Only one subscription
 * is held at a time, and destroyCloudControl clears it. A null response and any error are only
 * logged.
 */
package com.coloros.cloud.cloudconfig;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.nearx.cloudconfig.meta.FieldIndex;
import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.rx.Disposable;
import com.heytap.nearx.cloudconfig.rx.Subscription;
import com.heytap.nearx.cloudconfig.rx.Scheduler;
import com.heytap.nearx.cloudconfig.ApiEnv;
import com.heytap.nearx.cloudconfig.core.AreaCode;
import com.heytap.nearx.cloudconfig.meta.ConfigClass;
import com.heytap.nearx.cloudconfig.rx.Observable;

import common.log.level.LogLevel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CloudCoverConfig {

    public static final String MODULE_ID = "cloud_cover_config";
    private static final String TAG = "CloudCoverConfig";
    private static final String PRODUCT_ID = "55107";

    /**
     * The active subscription, or null when none is held; destroyCloudControl resets it to null.
     */
    private Disposable mObservable;

    private CloudConfigCtrl mCloudConfigCtrl;

    /**
     * cover_time sits at FieldIndex 1 and is written to preferences as it arrives.
     */
    public static class CloudConfigCoverResponse {
        @FieldIndex(index = 1)
        public long cover_time;
    }

    @ConfigClass(configCode = MODULE_ID)
    interface CloudConfigCoverService {
        Observable<CloudConfigCoverResponse> getBackupCloudConfig();
    }

    /**
     * volatile keeps the double-checked getInstance from exposing a half-built instance.
     */
    private static volatile CloudCoverConfig sInstance;

    public static CloudCoverConfig getInstance() {
        if (sInstance == null) {
            synchronized (CloudCoverConfig.class) {
                if (sInstance == null) {
                    sInstance = new CloudCoverConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clearing the field makes a repeat call a no-op.
     */
    public void destroyCloudControl() {
        if (mObservable != null) {
            ((Subscription) mObservable).dispose();
            mObservable = null;
        }
    }

    /**
     * 获取配置项信息.
     *
     */
    public void getBackupCoverTime() {
        // Runs init() only when the controller is missing; the second check stops the fetch if it
        // is still null.
        if (mCloudConfigCtrl == null) {
            init();
        }
        if (mCloudConfigCtrl == null) {
            LogUtil2.error(TAG, "getSwitchState CloudConfigCtrl is null");
            return;
        }
        mCloudConfigCtrl.checkUpdate();
        // Ends any earlier subscription before the new one is stored, so repeated fetches do not
        // stack subscriptions.
        destroyCloudControl();
        mObservable = mCloudConfigCtrl.create(CloudConfigCoverService.class)
                .getBackupCloudConfig().observeOn(Scheduler.SchedulerCompanion.getMainScheduler()).subscribe(
                        new Function1<CloudConfigCoverResponse, Unit>() {
                            @Override
                            public Unit invoke(final CloudConfigCoverResponse response) {
                                // A null response leaves the stored cover time unchanged.
                                if (response != null) {
                                    LogUtil2.debug(TAG, "getSwitchState  =====  " + response.cover_time);
                                    CoverPrefUtils.setDynamicCoverTime(CloudApplication.appContext, response
                                            .cover_time);
                                } else {
                                    LogUtil2.error(TAG, "CloudConfigCoverResponse is null ");
                                }
                                return null;
                            }
                        }, new Function1<Throwable, Unit>() {
                            // Failures are logged with the throwable's localized message;
                            // preferences are not touched.
                            @Override
                            public Unit invoke(final Throwable e) {
                                LogUtil2.error(TAG, "syncConfig fail: " + e.getLocalizedMessage());
                                return null;
                            }
                        }
                );
    }

    /**
     * Same builder settings as CloudConfig.init: TEST or RELEASE chosen by EnvConfig.isDebug(),
     * area from the region mark, verbose logging, and the shared product id.
     */
    public void init() {
        CloudConfigCtrl.Builder builder = new CloudConfigCtrl.Builder();
        builder.env(EnvConfig.isDebug() ? ApiEnv.TEST : ApiEnv.RELEASE);
        builder.defaultComponents();
        builder.areaCode(getAreaCode(CloudDeviceInfo.getRegionMark()));
        builder.logLevel(LogLevel.LEVEL_VERBOSE);
        builder.productId(PRODUCT_ID);
        mCloudConfigCtrl = builder.build(CloudApplication.appContext);
    }

    /**
     * Same mapping as in CloudConfig: "IN" gives SA, the ten listed marks give SEA, and anything
     * else, null included, gives CN.
     */
    private AreaCode getAreaCode(String regionMark) {
        if ("IN".equals(regionMark)) {
            return AreaCode.SA;
        } else if ("ID".equals(regionMark)
                || "VN".equals(regionMark)
                || "TH".equals(regionMark)
                || "MY".equals(regionMark)
                || "MM".equals(regionMark)
                || "PH".equals(regionMark)
                || "KH".equals(regionMark)
                || "SG".equals(regionMark)
                || "TW".equals(regionMark)
                || "JP".equals(regionMark)) {
            return AreaCode.SEA;
        } else {
            return AreaCode.CN;
        }
    }
}
