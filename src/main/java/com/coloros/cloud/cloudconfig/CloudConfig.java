/*
 * Fetches two remote config items through a lazily built CloudConfigCtrl and hands their values to
 * a CloudCtrlListener. getSwitchState and isShowTempratureTip follow the same steps: run init() if
 * no controller exists yet, call checkUpdate, create an implementation of an interface whose
 * @ConfigClass configCode selects the item, then subscribe on the main scheduler. Each
 * subscription is kept in its own field, and destroyCloudControl disposes both. Errors from either
 * fetch are dropped without calling the listener. One shared instance is handed out by
 * getInstance.
 */
package com.coloros.cloud.cloudconfig;

import com.coloros.cloud.CloudApplication;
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

public class CloudConfig {

    private static final String IS_SHOW_TEMPERATURE_TIP = "sync_show_tip";
    private static final String GUIDE_SWITCH_OPEN_ALL_ID = "open_other_functions";

    private static final String TAG = "CloudConfig";
    /**
     * Product id given to the builder in init(); CloudCoverConfig passes the same value.
     */
    private static final String PRODUCT_ID = "55107";

    /**
     * Holds the most recent temperature tip subscription. Each tip fetch overwrites it.
     */
    private Disposable mObservable;

    /**
     * Holds the most recent switch state subscription. Each switch fetch overwrites it.
     */
    private Disposable mSwitchObservable;

    /**
     * Stays null until the first fetch or a direct init() call; each fetch method builds it only
     * when it is missing.
     */
    private CloudConfigCtrl mCloudConfigCtrl;

    /**
     * FieldIndex positions 1 to 3 map the item's fields onto these members, and the values reach
     * setShowTemplatureTip unchanged.
     */
    public static class ShowTempratrueTipEntity {
        @FieldIndex(index = 1)
        public boolean check;

        @FieldIndex(index = 2)
        public long upload_max_filesize;

        @FieldIndex(index = 3)
        public long download_max_filesize;

    }

    /**
     * Holds only the boolean at FieldIndex 1, which is passed to setSwitchState.
     */
    public static class SwitchStateEntity {
        @FieldIndex(index = 1)
        public boolean check;
    }

    @ConfigClass(configCode = IS_SHOW_TEMPERATURE_TIP)
    interface IsShowTempratrueTip {
        Observable<ShowTempratrueTipEntity> getShowTempratrueTip();
    }

    @ConfigClass(configCode = GUIDE_SWITCH_OPEN_ALL_ID)
    interface SwitchState {
        Observable<SwitchStateEntity> getSwitchState();
    }

    /**
     * Both methods run on the main scheduler, because each subscription is observed there.
     */
    public interface CloudCtrlListener {
        void setShowTemplatureTip(boolean isCheck, long upload_max_filesize,
                long download_max_filesize);

        void setSwitchState(boolean isCheck);
    }

    /**
     * volatile lets a thread that reads a non-null value outside the lock see a fully built
     * instance, which the double-checked getInstance relies on.
     */
    private static volatile CloudConfig sInstance;

    public static CloudConfig getInstance() {
        if (sInstance == null) {
            synchronized (CloudConfig.class) {
                if (sInstance == null) {
                    sInstance = new CloudConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing before the first fetch. Neither subscription field is cleared afterwards, so a
     * repeat call reaches the same objects again.
     */
    public void destroyCloudControl() {
        if (mObservable != null) {
            ((Subscription) mObservable).dispose();
        }
        if (mSwitchObservable != null) {
            ((Subscription) mSwitchObservable).dispose();
        }
    }

    /**
     * 获取配置项信息.
     *
     * @param cloudCtrlListener 回调
     */
    public void getSwitchState(final CloudCtrlListener cloudCtrlListener) {
        // Builds the controller once; the second check covers the case where init() still leaves
        // it null, which ends the fetch with an error log.
        if (mCloudConfigCtrl == null) {
            init();
        }
        if (mCloudConfigCtrl == null) {
            LogUtil2.error(TAG, "getSwitchState CloudConfigCtrl is null");
            return;
        }
        LogUtil2.info(TAG, "getSwitchState===");
        mCloudConfigCtrl.checkUpdate();
        // observeOn(main scheduler) makes the success callback, and so the listener, run on the
        // main thread.
        mSwitchObservable = mCloudConfigCtrl.create(SwitchState.class)
                .getSwitchState().observeOn(Scheduler.SchedulerCompanion.getMainScheduler()).subscribe(
                        new Function1<SwitchStateEntity, Unit>() {
                            @Override
                            public Unit invoke(final SwitchStateEntity entity) {
                                LogUtil2.info(TAG, "getSwitchState  =====  " + entity.check);
                                // A null listener still gets the value logged; nothing else
                                // happens.
                                if (cloudCtrlListener != null) {
                                    cloudCtrlListener.setSwitchState(entity.check);
                                }
                                // Function1 must return Unit, and returning null from Java
                                // satisfies the signature.
                                return null;
                            }
                        }, new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable e) {
                                return null;
                            }
                        }
                );
    }

    /**
     * Uses the TEST environment when EnvConfig.isDebug() is true and RELEASE otherwise, picks the
     * area from the device region mark, and builds with the application context. Calling it
     * directly replaces any existing controller.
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
     * "IN" maps to SA, the ten listed marks map to SEA, and anything else maps to CN, including
     * null, because the literal's equals returns false for null. For example, "JP" gives SEA and
     * "US" gives CN.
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

    /**
     * 获取温馨提示配置项信息.
     *
     * @param cloudCtrlListener 回调
     */
    public void isShowTempratureTip(final CloudCtrlListener cloudCtrlListener) {
        // Same lazy build as getSwitchState: init() runs only when no controller exists.
        if (mCloudConfigCtrl == null) {
            init();
        }
        if (mCloudConfigCtrl == null) {
            LogUtil2.error(TAG, "ShowTempratrueTipEntity CloudConfigCtrl is null");
            return;
        }
        LogUtil2.info(TAG, "ShowTempratrueTipEntity===");
        mCloudConfigCtrl.checkUpdate();
        // The new subscription replaces the stored one, and destroyCloudControl later disposes
        // whichever one is stored.
        mObservable = mCloudConfigCtrl.create(IsShowTempratrueTip.class)
                .getShowTempratrueTip().observeOn(Scheduler.SchedulerCompanion.getMainScheduler()).subscribe(
                        new Function1<ShowTempratrueTipEntity, Unit>() {
                            @Override
                            public Unit invoke(final ShowTempratrueTipEntity showTempratrueTipEntity) {
                                LogUtil2.info(TAG, "ShowTempratrueTipEntity  =====  " + showTempratrueTipEntity.check);
                                if (cloudCtrlListener != null) {
                                    // All three entity values are passed together in one call.
                                    cloudCtrlListener
                                            .setShowTemplatureTip(showTempratrueTipEntity.check,
                                                    showTempratrueTipEntity.upload_max_filesize,
                                                    showTempratrueTipEntity.download_max_filesize);
                                }
                                return null;
                            }
                        }, new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable e) {
                                return null;
                            }
                        }
                );
    }
}
